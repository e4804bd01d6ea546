package com.privetia.app.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** 沿 ContextWrapper 链找到所在的 Activity */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext?.findActivity()
    else -> null
}
