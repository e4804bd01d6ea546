/*
 * Response of invite/details: a count, and records that each hold a nickname and a Long time.
 */
package com.privetia.app.model

/** 邀请明细：人数与记录 */
data class UserInviteBean(
    val count: Int = 0,
    val list: List<Record>? = null
) {
    data class Record(val nickname: String? = null, val time: Long = 0)
}
