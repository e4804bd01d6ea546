/*
 * Looks up the ConnectivityManager once, at construction, from the given context.
 */
package com.privetia.app.network

import android.content.Context
import android.net.ConnectivityManager

/** 网络状态 */
class NetworkStateMonitor(context: Context) {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
