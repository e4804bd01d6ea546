package com.privetia.app.model

import com.google.gson.annotations.SerializedName

/** Google 统计配置 */
data class StatsSdkGoogleConfig(
    @SerializedName("id") val id: String? = null
)
