/*
 * Response of user/info. MainActivity shows nickname and integral, and integral is the only
 * mutable field.
 */
package com.privetia.app.model

data class UserInfoBean(
    val id: Int = 0,
    val nickname: String? = null,
    var integral: Int = 0,
    val invite_code: String? = null
)
