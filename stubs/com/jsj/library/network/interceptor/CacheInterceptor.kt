// Stand-in for the maker's base library (com.jsj.library): marks responses as cacheable for the
// given number of days, for a client that has an OkHttp Cache.
package com.jsj.library.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class CacheInterceptor(private val day: Int = 7) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request()).newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=${day * 24 * 60 * 60}")
            .build()
}
