/*
 * Response of share/info: a share URL and an optional list of strings.
 */
package com.privetia.app.model

data class ShareInfoBean(
    val share_url: String? = null,
    val tempList: List<String>? = null
)
