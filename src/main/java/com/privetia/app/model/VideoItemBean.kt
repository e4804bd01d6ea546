/*
 * One play resource row. The adapter shows vodTypeName and typeName joined by spaces.
 */
package com.privetia.app.model

data class VideoItemBean(
    val vod_name: String? = null,
    val vodTypeName: String? = null,
    val typeName: String? = null
)
