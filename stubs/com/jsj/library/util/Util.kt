// Stand-in for the maker's base library (com.jsj.library): keys, JSON and toast helpers.
package com.jsj.library.util

import android.widget.Toast
import com.jsj.library.base.BaseApp
import com.jsj.library.ext.Gson

object Constants {
    const val KEY_SCREENWIDTH = "screen_width"
}

object GsonUtil {
    fun gsonToString(obj: Any?): String = Gson.gson.toJson(obj)
}

fun showToast(msg: String?) {
    Toast.makeText(BaseApp.context, msg.orEmpty(), Toast.LENGTH_SHORT).show()
}
