/*
 * Builds Retrofit Api instances against any base URL, all sharing one OkHttpClient that resolves
 * hosts through MultiDnsOverHttpsWithCache and logs each resolution. The bootstrap client,
 * resolver and shared client are created once, when the object is first accessed; create only
 * wraps them in a new Retrofit per call.
 */
package com.privetia.app.network

import com.df.analytics.NetworkMonitor
import com.jsj.library.util.LogUtil
import com.privetia.app.utils.MultiDnsOverHttpsWithCache
import com.privetia.app.utils.StringConverterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    val bootstrapClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    val customDns = MultiDnsOverHttpsWithCache(bootstrapClient = bootstrapClient)

    fun ensureTrailingSlash(base: String): String {
        return if (base.endsWith("/")) base else "$base/"
    }

    /**
     * Connection failures are not retried here, unlike in the bootstrap client, so a failed
     * connect reaches the caller at once.
     */
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        // 关键：注入自定义 Dns
        .dns(customDns)
        .addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val req = chain.request()
                val host = req.url.host
                try {
                    val ips = customDns.lookup(host)
                    LogUtil.d("DnsInterceptor", "[$host] resolved to $ips")
                } catch (e: Exception) {
                    LogUtil.e("DnsInterceptor", "Failed to resolve $host", e)
                }
                return chain.proceed(req)
            }
        })
        .addInterceptor(NetworkMonitor())
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .build()

    /**
     * 创建Api实例 - 支持动态BaseUrl
     * @param baseUrl 基础URL
     * @param from    0-常规请求 1-响应数据为"String"格式
     */
    fun create(baseUrl: String, from: Int = 0): Api {
        val sanitized = ensureTrailingSlash(baseUrl)
        // Each call builds a fresh Retrofit, but all of them share okHttpClient and its connection
        // pool; any from value other than 1 gets the Gson converter.
        val retrofit = Retrofit.Builder()
            .baseUrl(sanitized)
            .client(okHttpClient)
            // 传入的from为1时，设置解析数据类型为"String"
            .addConverterFactory(if (from == 1) StringConverterFactory.create() else GsonConverterFactory.create())
            .build()
        return retrofit.create(Api::class.java)
    }
}
