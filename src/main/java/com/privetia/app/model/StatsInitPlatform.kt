package com.privetia.app.model

import com.google.gson.annotations.SerializedName

/** 统计平台开关 */
data class StatsInitPlatform(
    @SerializedName("enabled") val enabled: Boolean = false
)
