/*
 * Response of user/flow. Each Record has a title, an integral and a Long time.
 */
package com.privetia.app.model

/** 积分流水：总数与记录 */
data class UserFlowBean(
    val total: Int = 0,
    val list: List<Record>? = null
) {
    data class Record(val title: String? = null, val integral: Int = 0, val time: Long = 0)
}
