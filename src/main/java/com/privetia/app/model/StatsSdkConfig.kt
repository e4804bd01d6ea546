package com.privetia.app.model

import com.google.gson.annotations.SerializedName

/** 统计 SDK 配置 */
data class StatsSdkConfig(
    @SerializedName("app") val app: StatsSdkByPlatform = StatsSdkByPlatform(),

    @SerializedName("web") val web: StatsSdkByPlatform = StatsSdkByPlatform()
)
