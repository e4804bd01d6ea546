// Stand-in for the maker's base library (com.jsj.library): logging over android.util.Log.
package com.jsj.library.util

import android.util.Log

object LogUtil {
    private const val TAG = "LogUtil"

    fun d(tag: String, msg: String) = Log.d(tag, msg)

    fun d(msg: String) = Log.d(TAG, msg)

    fun e(tag: String, msg: String, tr: Throwable) = Log.e(tag, msg, tr)

    fun e(msg: String) = Log.e(TAG, msg)
}
