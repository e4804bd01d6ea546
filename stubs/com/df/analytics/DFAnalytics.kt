// Stand-in for the DF analytics SDK, which no registry serves. It keeps the settings that init is
// given; after init each event goes at once, as one JSON object, to the configured endpoint on a
// background thread. Before init nothing is sent. Batching, sampling, rate limits and ANR watching
// are the real SDK's and are not done here.
package com.df.analytics

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.Executors

object DFAnalytics {
    @Volatile
    private var settings: Map<String, Any?>? = null
    private var deviceId: String? = null
    private var userId: String? = null
    private val client = OkHttpClient()
    private val sender = Executors.newSingleThreadExecutor()

    internal val apiMonitorEnabled get() = settings?.get("enableApiMonitor") == true

    fun init(
        context: Context, appId: String, endpoint: String, secret: String, debug: Boolean,
        flushIntervalMs: Long, maxBatchSize: Int, maxQueueSize: Int, enableGzip: Boolean,
        retryBaseMs: Long, retryMaxMs: Long, clickMaxPerSecond: Int, adImpressionCooldownMs: Long,
        adImpressionOncePerPage: Boolean, adClickCooldownMs: Long, errorSampleRate: Double,
        errorMinIntervalMs: Long, performanceSampleRate: Double, enableAnr: Boolean, anrTimeoutMs: Long,
        anrIntervalMs: Long, anrConsecutiveMisses: Int, anrOnlyWhenForeground: Boolean,
        anrIgnoreDebugger: Boolean, anrStartupGracePeriodMs: Long, enableApiMonitor: Boolean,
        apiHostCooldownMs: Long, apiHostOncePerSession: Boolean, apiSampleRate: Double,
        sessionTimeoutMs: Long, apiHealthFlushIntervalMs: Long, apiHealthMaxKeys: Int,
        apiSlowThresholdMs: Long, apiHealthSampleErrors: Boolean,
    ) {
        settings = mapOf(
            "appId" to appId, "endpoint" to endpoint, "secret" to secret, "debug" to debug,
            "flushIntervalMs" to flushIntervalMs, "maxBatchSize" to maxBatchSize, "maxQueueSize" to maxQueueSize,
            "enableGzip" to enableGzip, "retryBaseMs" to retryBaseMs, "retryMaxMs" to retryMaxMs,
            "clickMaxPerSecond" to clickMaxPerSecond, "adImpressionCooldownMs" to adImpressionCooldownMs,
            "adImpressionOncePerPage" to adImpressionOncePerPage, "adClickCooldownMs" to adClickCooldownMs,
            "errorSampleRate" to errorSampleRate, "errorMinIntervalMs" to errorMinIntervalMs,
            "performanceSampleRate" to performanceSampleRate, "enableAnr" to enableAnr,
            "anrTimeoutMs" to anrTimeoutMs, "anrIntervalMs" to anrIntervalMs,
            "anrConsecutiveMisses" to anrConsecutiveMisses, "anrOnlyWhenForeground" to anrOnlyWhenForeground,
            "anrIgnoreDebugger" to anrIgnoreDebugger, "anrStartupGracePeriodMs" to anrStartupGracePeriodMs,
            "enableApiMonitor" to enableApiMonitor, "apiHostCooldownMs" to apiHostCooldownMs,
            "apiHostOncePerSession" to apiHostOncePerSession, "apiSampleRate" to apiSampleRate,
            "sessionTimeoutMs" to sessionTimeoutMs, "apiHealthFlushIntervalMs" to apiHealthFlushIntervalMs,
            "apiHealthMaxKeys" to apiHealthMaxKeys, "apiSlowThresholdMs" to apiSlowThresholdMs,
            "apiHealthSampleErrors" to apiHealthSampleErrors,
        )
    }

    fun setDeviceId(id: String) {
        deviceId = id
    }

    fun setUserId(id: String) {
        userId = id
    }

    fun trackAppStart(coldStart: Boolean) = send("app_start", JSONObject().put("cold_start", coldStart))

    fun trackClick(screen: String, viewName: String, viewText: String?) =
        send("click", JSONObject().put("screen", screen).put("view", viewName).put("text", viewText))

    fun trackPerformance(name: String, valueMs: Long, extra: JSONObject?) =
        send(name, JSONObject().put("value_ms", valueMs).put("extra", extra))

    fun adClick(
        adId: String?, adType: String?, adPosition: String, adSource: String, name: String,
        requestContent: String, campaignId: String?, creativeId: String?, extra: JSONObject?,
    ) = send("ad_click", adFields(adId, adType, adPosition, adSource, name, requestContent, campaignId, creativeId, extra))

    fun adImpression(
        adId: String?, adType: String?, adPosition: String, adSource: String, name: String,
        requestContent: String, campaignId: String?, creativeId: String?, extra: JSONObject?,
    ) = send("ad_impression", adFields(adId, adType, adPosition, adSource, name, requestContent, campaignId, creativeId, extra))

    fun track(name: String, data: JSONObject?) = send(name, JSONObject().put("data", data))

    fun trackExternalLink(url: String, screen: String?, extra: JSONObject?) =
        send("external_link", JSONObject().put("url", url).put("screen", screen).put("extra", extra))

    fun reportError(name: String, throwable: Throwable, extra: JSONObject? = null, fatal: Boolean = false) =
        send("error", JSONObject().put("name", name).put("message", throwable.toString()).put("extra", extra).put("fatal", fatal))

    private fun adFields(
        adId: String?, adType: String?, adPosition: String, adSource: String, name: String,
        requestContent: String, campaignId: String?, creativeId: String?, extra: JSONObject?,
    ) = JSONObject().put("ad_id", adId).put("ad_type", adType).put("ad_position", adPosition)
        .put("ad_source", adSource).put("name", name).put("request_content", requestContent)
        .put("campaign_id", campaignId).put("creative_id", creativeId).put("extra", extra)

    private fun send(event: String, fields: JSONObject) {
        val config = settings ?: return
        fields.put("event", event).put("app_id", config["appId"]).put("device_id", deviceId)
            .put("user_id", userId).put("time", System.currentTimeMillis())
        val request = Request.Builder().url(config["endpoint"] as String)
            .post(fields.toString().toRequestBody("application/json".toMediaType())).build()
        sender.execute { runCatching { client.newCall(request).execute().close() } }
    }
}
