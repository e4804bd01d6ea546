// Stand-in for the maker's base library (com.jsj.library): builds a Retrofit service through the
// subclass's two builders.
package com.jsj.library.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit

abstract class BaseNetworkApi {
    abstract fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder

    abstract fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder

    fun <T> getApi(serviceClass: Class<T>, baseUrl: String): T {
        val builder = Retrofit.Builder().baseUrl(baseUrl).client(setHttpClientBuilder(OkHttpClient.Builder()).build())
        return setRetrofitBuilder(builder).build().create(serviceClass)
    }
}
