/*
 * Row data for recommend lists. The adapter writes the shortened text back into dynamic.
 */
package com.privetia.app.model

data class RecommendListBean(
    val cover: String? = null,
    val name: String? = null,
    val label: String? = null,
    val type_name: String? = null,
    var dynamic: String = ""
)
