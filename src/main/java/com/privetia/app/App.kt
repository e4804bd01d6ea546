/*
 * Application start-up: initialises Countly with the app key and server URL from Config, stores
 * the screen width under Constants.KEY_SCREENWIDTH, then registers the click hook.
 */
package com.privetia.app

import com.jsj.library.base.BaseApp
import com.jsj.library.util.Constants
import com.jsj.library.util.MMKVUtil
import com.privetia.app.analytics.ClickListenerHook
import com.privetia.app.utils.config.COUNTLY_APP_KEY
import com.privetia.app.utils.config.COUNTLY_SERVER_URL
import ly.count.android.sdk.Countly
import ly.count.android.sdk.CountlyConfig

class App : BaseApp() {
    override fun onCreate() {
        super.onCreate()
        Countly.sharedInstance().init(CountlyConfig(this, COUNTLY_APP_KEY, COUNTLY_SERVER_URL))
        // The width is in raw pixels, not dp, for example 1080 on a 1080-pixel-wide screen.
        MMKVUtil.put(Constants.KEY_SCREENWIDTH, resources.displayMetrics.widthPixels)
        ClickListenerHook.register(this)
    }
}
