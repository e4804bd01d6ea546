// Stand-in for the maker's base library (com.jsj.library): key-value storage over
// SharedPreferences, since MMKV's native library cannot load here.
package com.jsj.library.util

import android.content.Context
import com.jsj.library.base.BaseApp
import java.util.UUID

object MMKVUtil {
    private const val KEY_TOKEN = "token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_DEVICE_ID = "device_id"

    private val prefs get() = BaseApp.context.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        prefs.edit().apply {
            when (value) {
                is Int -> putInt(key, value)
                null -> remove(key)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    fun getString(key: String): String? = prefs.getString(key, null)

    fun getInt(key: String): Int? = if (prefs.contains(key)) prefs.getInt(key, 0) else null

    fun getToken(): String? = getString(KEY_TOKEN)

    fun getUserId(): String? = getString(KEY_USER_ID)

    fun setLogin(token: String?, userId: String?) {
        put(KEY_TOKEN, token)
        put(KEY_USER_ID, userId)
    }

    fun isLogin(): Boolean = !getToken().isNullOrBlank()

    /** One id per installation, made on first use. */
    fun getDeviceId(): String? = getString(KEY_DEVICE_ID) ?: UUID.randomUUID().toString().also { put(KEY_DEVICE_ID, it) }
}
