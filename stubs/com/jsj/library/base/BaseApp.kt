// Stand-in for the maker's base library (com.jsj.library), which no registry serves: the Application
// base that keeps the application context for the library's helpers.
package com.jsj.library.base

import android.app.Application
import android.content.Context

open class BaseApp : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        lateinit var context: Context
    }
}
