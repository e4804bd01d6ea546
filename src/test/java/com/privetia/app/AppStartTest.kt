/*
 * Starts MainActivity under Robolectric and waits until its TextView is filled. It then checks the
 * saved login, the formatted summary and the device id in the app_start event.
 */
package com.privetia.app

import android.widget.TextView
import com.jsj.library.util.MMKVUtil
import com.privetia.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The start: App and MainActivity, as Android creates them, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun mainScreenShowsTheStandInsUser() {
        // Clears the once-only analytics flag, so this start initialises again even if another
        // test already did.
        StandIn.resetAnalytics()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The content view is the bare TextView that MainActivity set.
        val shown = activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        StandIn.await("user shown") { shown.text.isNotEmpty() }
        println("Main screen: ${shown.text}")

        assertTrue(MMKVUtil.isLogin())
        val userId = MMKVUtil.getUserId()!!
        // With a user id of 7, the expected text would be 游客7 · 积分 100.
        assertEquals("游客$userId · 积分 100", shown.text.toString())
        // analytics set going by the start: the app start reaches the stats config's endpoint
        assertEquals(MMKVUtil.getDeviceId(), StandIn.event("app_start")["device_id"].asString)
    }
}
