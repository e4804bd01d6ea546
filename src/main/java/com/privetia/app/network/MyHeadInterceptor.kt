/*
 * Adds token and device_id headers, read from MMKV, to every outgoing request. A header is left
 * out when its stored value is null, and header() replaces any value already set.
 */
package com.privetia.app.network

import com.jsj.library.util.MMKVUtil
import okhttp3.Interceptor
import okhttp3.Response

/** 公共请求头：登录 token 与设备号 */
class MyHeadInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        MMKVUtil.getToken()?.let { builder.header("token", it) }
        MMKVUtil.getDeviceId()?.let { builder.header("device_id", it) }
        return chain.proceed(builder.build())
    }
}
