package com.privetia.app.model

import com.google.gson.annotations.SerializedName

/** 统计初始化配置 */
data class StatsInitConfig(
    @SerializedName("version") val version: Int = 0,

    @SerializedName("enabled") val enabled: Boolean = false,

    @SerializedName("sdk_types") val sdkTypes: List<String> = emptyList(),

    @SerializedName("platform_types") val platformTypes: List<String> = emptyList(),

    @SerializedName("app") val app: StatsInitPlatform = StatsInitPlatform(),

    @SerializedName("web") val web: StatsInitPlatform = StatsInitPlatform(),

    @SerializedName("sdk_config") val sdkConfig: StatsSdkConfig = StatsSdkConfig()
)
