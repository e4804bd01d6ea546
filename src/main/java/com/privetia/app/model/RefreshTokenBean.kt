/*
 * Result of user/touristLogin. Its token and user_id are both passed to MMKVUtil.setLogin.
 */
package com.privetia.app.model

data class RefreshTokenBean(
    val token: String? = null,
    val user_id: String? = null
)
