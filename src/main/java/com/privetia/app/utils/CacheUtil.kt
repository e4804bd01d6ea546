/*
 * Stores the user and a remote URL config in MMKV as JSON strings and parses them back with the
 * shared Gson instance. A missing key yields null.
 */
package com.privetia.app.utils

import com.jsj.library.ext.Gson
import com.jsj.library.util.MMKVUtil
import com.privetia.app.model.UrlBean
import com.privetia.app.model.UserInfoBean

/** 本地缓存的用户与远程配置 */
object CacheUtil {
    private const val KEY_USER = "user"
    private const val KEY_USER_SELECT = "user_select"

    fun setUserBean(json: String?) = MMKVUtil.put(KEY_USER, json)

    /**
     * Malformed stored JSON makes fromJson throw rather than return null.
     */
    fun getUserBean(): UserInfoBean? = MMKVUtil.getString(KEY_USER)?.let { Gson.gson.fromJson(it, UserInfoBean::class.java) }

    fun setUserSelectBean(json: String?) = MMKVUtil.put(KEY_USER_SELECT, json)

    fun getUserSelectBean(): UrlBean? = MMKVUtil.getString(KEY_USER_SELECT)?.let { Gson.gson.fromJson(it, UrlBean::class.java) }
}
