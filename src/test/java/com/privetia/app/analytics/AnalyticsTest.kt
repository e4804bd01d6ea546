/*
 * Covers every analytics path against the events the ApiServer records: initialisation from the
 * stats config, the click hook, render timing and the track functions. Each test first initialises
 * through StandIn and finds events by name and filter, so events left by other tests don't disturb
 * it.
 */
package com.privetia.app.analytics

import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.df.analytics.DFAnalytics
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.jsj.library.util.MMKVUtil
import com.privetia.app.R
import com.privetia.app.StandIn
import com.privetia.app.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Every tracking path, with its events read where the stats config sends them: the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private fun fields(name: String, match: (com.google.gson.JsonObject) -> Boolean = { true }) = StandIn.event(name, match)

    @Test
    fun initFromTheStatsConfigFollowsItsRules() {
        StandIn.resetAnalytics()
        // This is the live JsonObject the server answers with, so editing it changes the next
        // response.
        val config = StandIn.server.statsConfig
        val df = config["sdk_config"].asJsonObject["app"].asJsonObject["df"].asJsonObject
        // Each case breaks one field: disabled, no SDK types, a blank app_id, an empty endpoint or
        // a blank secret. Any one of them must keep the SDK off.
        for ((obj, key, bad) in listOf(
            Triple(config, "enabled", JsonPrimitive(false)), Triple(config, "sdk_types", JsonArray()),
            Triple(df, "app_id", JsonPrimitive(" ")), Triple(df, "endpoint", JsonPrimitive("")), Triple(df, "secret", JsonPrimitive(" "))
        )) {
            val good = obj[key]
            obj.add(key, bad)
            StandIn.viewModel().getStatsInitConfig()
            StandIn.idleUntil(500) { false }
            // Restored before the assertion, so a failing case still leaves the config whole for
            // the cases after it.
            obj.add(key, good)
            // A false apiMonitorEnabled shows that initialisation was refused.
            assertFalse(key, DFAnalytics.apiMonitorEnabled)
        }

        StandIn.initAnalytics()
        assertEquals(MMKVUtil.getDeviceId(), fields("app_start")["device_id"].asString)
        // once only, and NetworkMonitor reports the calls
        val starts = StandIn.events("app_start").size
        // A second config request must not start analytics again, but it is reported as an
        // api_call with its path and HTTP status.
        StandIn.viewModel().getStatsInitConfig()
        assertEquals(200, fields("api_call") { it["data"].asJsonObject["path"].asString == "/stats/config" }["data"].asJsonObject["status"].asInt)
        assertEquals(starts, StandIn.events("app_start").size)
    }

    @Test
    fun clicksAreTrackedAndStillReachTheirListener() {
        StandIn.initAnalytics()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The hook is registered on the activity that is already running, whose views were laid
        // out before this call.
        ClickListenerHook.register(activity.application, activity)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        var clicked = 0
        // The id nameTv gives the reported view name, and the padded text is reported trimmed as
        // later.
        val later = TextView(activity).apply { id = R.id.nameTv; text = " later "; setOnClickListener { clicked++ } }
        content.addView(later)
        // Gives the hook a layout pass to wrap the new view's listener.
        StandIn.idleUntil(300) { false }

        later.performClick()
        assertEquals("nameTv", fields("click") { it["screen"].asString == "LoginActivity" }["view"].asString)
        // A fragment added with the tag home makes later clicks report the screen home.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, Fragment(R.layout.adapter_play_resource_list), "home").commitNow()
        later.performClick()
        assertEquals("later", fields("click") { it["screen"].asString == "home" }["text"].asString)
        // Both clicks reached the original listener, so the wrapper passes clicks through.
        assertEquals(2, clicked)
        // a listener set after hooking is wrapped on the next layout pass; typed text is never sent
        later.setOnClickListener { clicked += 10 }
        val field = EditText(activity).apply { setText("pass123"); setOnClickListener { clicked += 100 } }
        content.addView(field)
        StandIn.idleUntil(300) { false }
        later.performClick()
        field.performClick()
        // 1 + 1 + 10 + 100 = 112: after the first two clicks, each new listener ran once.
        assertEquals(112, clicked)
        // The events are counted rather than read as the last one, because the first home click on
        // later matches too.
        StandIn.await("second click on later") { StandIn.events("click").count { it["text"]?.asString == "later" && it["screen"].asString == "home" } == 2 }
        // With no id, the view is named by its class, EditText.
        assertFalse(fields("click") { it["view"].asString == "EditText" }.has("text"))

        (content.getChildAt(0) as Button).performClick()
        // The login button has no id either, so it is reported as Button with its label text.
        assertEquals("Button", fields("click") { it["text"]?.asString == "游客登录" }["view"].asString)
        // The hook still ran the original listener, which requested a token and saved the login.
        StandIn.await("login listener ran") { MMKVUtil.isLogin() }
    }

    @Test
    fun renderTimesForActivityAndView() {
        StandIn.initAnalytics()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // An Activity reports activity_first_draw and a View reports fragment_first_draw, as the
        // assertions below expect.
        RenderMetrics.trackScreenRender(activity, "login")
        RenderMetrics.trackScreenRender(activity.findViewById<ViewGroup>(android.R.id.content), "login_tab")
        // There are two pre-draw passes, yet each screen reports exactly one event, so only the
        // first draw counts.
        repeat(2) { activity.window.decorView.viewTreeObserver.dispatchOnPreDraw() }
        fields("screen_render_ms") { it["extra"].asJsonObject["screen"].asString == "login_tab" }
        // Extra time for a duplicate event to arrive before the counting.
        StandIn.idleUntil(300) { false }
        val renders = StandIn.events("screen_render_ms").map { it["extra"].asJsonObject }
        assertEquals(listOf("activity_first_draw"), renders.filter { it["screen"].asString == "login" }.map { it["type"].asString })
        assertEquals(listOf("fragment_first_draw"), renders.filter { it["screen"].asString == "login_tab" }.map { it["type"].asString })
    }

    @Test
    fun statisticsSendTheFieldsTheyBuild() {
        StandIn.initAnalytics()
        // With these nulls and a blank value, name becomes unknown, request_content is empty, and
        // extra is left out.
        trackAdClick(null, " ", null, "banner", "admob")
        val click = fields("ad_click") { it["ad_position"].asString == "banner" }
        assertEquals("unknown", click["name"].asString)
        assertEquals("", click["request_content"].asString)
        assertFalse(click.has("extra"))

        // The named optional arguments go into extra, together with content.
        trackAdImpression("n", "c", "req", "splash", "pangle", adId = "a1", campaignId = "cmp")
        val extra = fields("ad_impression") { it["ad_position"].asString == "splash" }["extra"].asJsonObject
        assertEquals("c", extra["content"].asString)
        assertEquals("cmp", extra["campaign_id"].asString)

        trackCampaignEvent("campaign_open", mapOf("from" to "push"))
        assertEquals("push", fields("campaign_open")["data"].asJsonObject["from"].asString)
        // The missing movie_id and episode_name are sent as unknown.
        trackMoviePlay(null, "e1", "片名", null)
        val play = fields("movie_play") { it["data"].asJsonObject["episode_id"].asString == "e1" }["data"].asJsonObject
        assertTrue(play["movie_id"].asString == "unknown" && play["episode_name"].asString == "unknown")
    }
}
