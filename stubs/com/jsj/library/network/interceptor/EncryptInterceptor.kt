// Stand-in for the maker's base library (com.jsj.library): the real one encrypts request and
// response bodies for the real server. The API stand-in speaks plain JSON, so this passes bodies
// through unchanged.
package com.jsj.library.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class EncryptInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
