package com.privetia.app.model

/** 远程配置的地址 */
data class UrlBean(
    val url: String? = null,
    val backup: List<String>? = null
)
