package com.privetia.app.model

import com.google.gson.annotations.SerializedName

/**
 * StatsSDK 配置。
 */
data class StatsSdkDfConfig(
    @SerializedName("appId", alternate = ["app_id"]) val appId: String? = null,
    @SerializedName("endpoint", alternate = ["end_point"]) val endpoint: String? = null,
    @SerializedName("secret", alternate = ["app_secret"]) val secret: String? = null,
    @SerializedName("flushIntervalMs", alternate = ["flush_interval_ms"]) val flushIntervalMs: Long? = null,
    @SerializedName("maxBatchSize", alternate = ["max_batch_size"]) val maxBatchSize: Int? = null,
    @SerializedName("maxQueueSize", alternate = ["max_queue_size"]) val maxQueueSize: Int? = null,
    @SerializedName("enableGzip", alternate = ["enable_gzip"]) val enableGzip: Boolean? = null,
    @SerializedName("retryBaseMs", alternate = ["retry_base_ms"]) val retryBaseMs: Long? = null,
    @SerializedName("retryMaxMs", alternate = ["retry_max_ms"]) val retryMaxMs: Long? = null,
    @SerializedName("sessionTimeoutMs", alternate = ["session_timeout_ms"]) val sessionTimeoutMs: Long? = null,
    @SerializedName("debug") val debug: Boolean? = null,
    @SerializedName("errorSampleRate", alternate = ["error_sample_rate"]) val errorSampleRate: Double? = null,
    @SerializedName("errorMinIntervalMs", alternate = ["error_min_interval_ms"]) val errorMinIntervalMs: Long? = null,
    @SerializedName("performanceSampleRate", alternate = ["performance_sample_rate"]) val performanceSampleRate: Double? = null,
    @SerializedName("enableAnr", alternate = ["enable_anr"]) val enableAnr: Boolean? = null,
    @SerializedName("anrTimeoutMs", alternate = ["anr_timeout_ms"]) val anrTimeoutMs: Long? = null,
    @SerializedName("anrIntervalMs", alternate = ["anr_interval_ms"]) val anrIntervalMs: Long? = null,
    @SerializedName("anrConsecutiveMisses", alternate = ["anr_consecutive_misses"]) val anrConsecutiveMisses: Int? = null,
    @SerializedName("anrOnlyWhenForeground", alternate = ["anr_only_when_foreground"]) val anrOnlyWhenForeground: Boolean? = null,
    @SerializedName("anrIgnoreDebugger", alternate = ["anr_ignore_debugger"]) val anrIgnoreDebugger: Boolean? = null,
    @SerializedName("anrStartupGracePeriodMs", alternate = ["anr_startup_grace_period_ms"]) val anrStartupGracePeriodMs: Long? = null,
    @SerializedName("clickMaxPerSecond", alternate = ["click_max_per_second"]) val clickMaxPerSecond: Int? = null,
    @SerializedName("adImpressionCooldownMs", alternate = ["ad_impression_cooldown_ms"]) val adImpressionCooldownMs: Long? = null,
    @SerializedName("adImpressionOncePerPage", alternate = ["ad_impression_once_per_page"]) val adImpressionOncePerPage: Boolean? = null,
    @SerializedName("adClickCooldownMs", alternate = ["ad_click_cooldown_ms"]) val adClickCooldownMs: Long? = null,
    @SerializedName("enableApiMonitor", alternate = ["enable_api_monitor"]) val enableApiMonitor: Boolean? = null,
    @SerializedName("apiHostCooldownMs", alternate = ["api_host_cooldown_ms"]) val apiHostCooldownMs: Long? = null,
    @SerializedName("apiHostOncePerSession", alternate = ["api_host_once_per_session"]) val apiHostOncePerSession: Boolean? = null,
    @SerializedName("apiSampleRate", alternate = ["api_sample_rate"]) val apiSampleRate: Double? = null,
    @SerializedName("apiHealthFlushIntervalMs", alternate = ["api_health_flush_interval_ms"]) val apiHealthFlushIntervalMs: Long? = null,
    @SerializedName("apiHealthMaxKeys", alternate = ["api_health_max_keys"]) val apiHealthMaxKeys: Int? = null,
    @SerializedName("apiSlowThresholdMs", alternate = ["api_slow_threshold_ms"]) val apiSlowThresholdMs: Long? = null,
    @SerializedName("apiHealthSampleErrors", alternate = ["api_health_sample_errors"]) val apiHealthSampleErrors: Boolean? = null,
)
