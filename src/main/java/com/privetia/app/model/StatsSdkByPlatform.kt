package com.privetia.app.model

import com.google.gson.annotations.SerializedName

/** 平台配置 */
data class StatsSdkByPlatform(
    @SerializedName("google") val google: StatsSdkGoogleConfig? = null,
    @SerializedName("df") val df: StatsSdkDfConfig? = null
)
