// Stand-in for the DF analytics SDK's OkHttp monitor: when the SDK was initialised with
// enableApiMonitor, each call is reported as an "api_call" event (host, path, status, duration).
package com.df.analytics

import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

class NetworkMonitor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        var status = -1
        try {
            return chain.proceed(request).also { status = it.code }
        } finally {
            if (DFAnalytics.apiMonitorEnabled) {
                DFAnalytics.track("api_call", JSONObject().put("host", request.url.host).put("path", request.url.encodedPath)
                    .put("status", status).put("duration_ms", System.currentTimeMillis() - start))
            }
        }
    }
}
