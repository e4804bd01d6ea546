/*
 * Gson model of one task from task/daily, with integral defaulting to 0.
 */
package com.privetia.app.model

data class DailyTaskBean(
    val title: String? = null,
    val integral: Int = 0
)
