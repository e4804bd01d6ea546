/*
 * Configures the OkHttp client and Retrofit builder for a singleton network API, routing hostname
 * resolution through a MultiDnsOverHttpsWithCache resolver. The override hooks take a builder, add
 * header, cache, encryption and monitoring interceptors plus a resolution-logging interceptor, set
 * timeouts, and hand the same builder back. The resolver and its bootstrap client are instance
 * fields, so the lazily created INSTANCE holds exactly one of each for the process.
 */
package com.privetia.app.network

import com.df.analytics.NetworkMonitor
import com.google.gson.GsonBuilder
import com.jsj.library.base.BaseApp
import com.jsj.library.network.BaseNetworkApi
import com.jsj.library.network.interceptor.CacheInterceptor
import com.jsj.library.network.interceptor.EncryptInterceptor
import com.jsj.library.util.LogUtil
import com.privetia.app.utils.MultiDnsOverHttpsWithCache
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkApi : BaseNetworkApi() {

    /**
     * Handed to the resolver rather than used for API calls; it sets no custom Dns, so anything
     * sent through it resolves with OkHttp's default system lookup instead of looping back into
     * customDns.
     */
    val bootstrapClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    val customDns = MultiDnsOverHttpsWithCache(bootstrapClient = bootstrapClient)

    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        val cm = NetworkStateMonitor(BaseApp.context)

        // Application interceptors run in the order they are added: header, cache, encryption,
        // monitor, then the resolution logger, each seeing the request the previous one passes on.
        builder.addInterceptor(MyHeadInterceptor())
        builder.addInterceptor(CacheInterceptor())
        builder.retryOnConnectionFailure(true)

        builder.addInterceptor(EncryptInterceptor())
        builder.addInterceptor(NetworkMonitor())

        // 关键：先注入自定义 Dns，再加 DNS 侧拦截器
        builder.dns(customDns)
            .addInterceptor(object : Interceptor {

                // Resolves the host a separate time just to log the addresses; a failure is only
                // logged and the request still proceeds, so OkHttp's own resolution during connect
                // decides whether the call fails.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val req = chain.request()
                    val host = req.url.host

                    // 日志：查看解析到的IP
                    try {
                        val ips = customDns.lookup(host)
                        LogUtil.d("DnsInterceptor", "[$host] resolved to $ips")
                    } catch (e: Exception) {
                        LogUtil.e("DnsInterceptor", "Failed to resolve $host", e)
                    }

                    return chain.proceed(req)
                }
            })

        // 超时
        builder.connectTimeout(60, TimeUnit.SECONDS)
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)

        builder.retryOnConnectionFailure(true)
        return builder
    }

    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder {
        // A default Gson instance with no registered adapters, so JSON keys map straight onto
        // field names.
        val gson = GsonBuilder().create()
        builder.addConverterFactory(GsonConverterFactory.create(gson))
        return builder
    }

    companion object {
        /**
         * 对外提供单例
         */
        val INSTANCE: NetworkApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetworkApi() }
    }

}
