/*
 * Drives the Router from a started CollectActivity and checks what it launches. The intent
 * Robolectric recorded is replayed into the expected activity so its views can be inspected.
 * Browser opening is checked through toasts, resolve infos and external_link events. Pages behind
 * the login gate open LoginActivity until a login is stored.
 */
package com.privetia.app.router

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.jsj.library.util.MMKVUtil
import com.privetia.app.StandIn
import com.privetia.app.ui.integralgoods.IntegralGoodsWebViewActivity
import com.privetia.app.ui.integralgoods.NewIntegralGoodsWebViewActivity
import com.privetia.app.ui.login.LoginActivity
import com.privetia.app.ui.mine.CollectActivity
import com.privetia.app.ui.mine.HistoryActivity
import com.privetia.app.ui.mine.InternalWebViewActivity
import com.privetia.app.ui.player.VideoPlayerActivity4
import com.privetia.app.ui.share.RichTextActivity
import com.privetia.app.utils.config.HELP_URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Each Router call made from a running activity, and the screen it opens. */
@RunWith(RobolectricTestRunner::class)
class RouterTest {
    /**
     * Touching StandIn.server first starts the ApiServer and sets API_BASE_URL before any activity
     * can use api. JUnit builds a new instance per test, so each test gets its own host.
     */
    private val host by lazy { StandIn.server.let { Robolectric.buildActivity(CollectActivity::class.java).setup().get() } }

    /** Opens the screen that the host was last asked to start, with the intent it was handed. */
    private fun opened(expected: Class<out Activity>): Activity {
        // nextStartedActivity takes the oldest recorded start, so calls must pair with starts in
        // order.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(expected.name, intent.component?.className)
        // The activity is built with the exact intent, so its extras arrive as the Router set
        // them.
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    private fun Activity.content(): View = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /**
     * Pairs the title view with the URL the WebView last loaded, following the
     * InternalWebViewActivity layout order.
     */
    private fun Activity.web(): Pair<TextView, String?> = (content() as LinearLayout).let {
        it.getChildAt(0) as TextView to shadowOf(it.getChildAt(1) as WebView).lastLoadedUrl
    }

    @Test
    fun moviePageGetsItsParamsAndReportsThePlay() {
        StandIn.initAnalytics()
        Router.gotoMoviePage(host, mutableMapOf("movie_id" to "m1", "episode_id" to "e2", "movie_name" to "长安", "episode_name" to "第2集"))
        assertEquals("长安", (opened(VideoPlayerActivity4::class.java).content() as TextView).text)
        val play = StandIn.event("movie_play") { it["data"].asJsonObject["movie_id"].asString == "m1" }["data"].asJsonObject
        // Each Router parameter reaches the movie_play event unchanged.
        assertEquals("e2 长安 第2集", listOf("episode_id", "movie_name", "episode_name").joinToString(" ") { play[it].asString })
    }

    @Test
    fun browserOpensOnlySafeUrls() {
        StandIn.initAnalytics()
        Router.openBrowser(host, "http://partner-1.com/page")
        // A plain http link is refused with a toast and reported with verified set to false.
        assertEquals("链接已被拦截（不安全）", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(host).nextStartedActivity)
        StandIn.event("external_link") { it["url"].asString == "http://partner-1.com/page" && it["extra"].asJsonObject["verified"].asString == "false" }

        // Registers an app that resolves the browsable VIEW intent, so the Router has a browser to
        // target.
        val view = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://partner-1.com/page")).addCategory(Intent.CATEGORY_BROWSABLE)
        val chrome = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.chrome"; name = "Main" } }
        shadowOf(host.packageManager).addResolveInfoForIntent(view, chrome)
        Router.openBrowser(host, "https://partner-1.com/page")
        val started = shadowOf(host).nextStartedActivity
        // The started intent targets that package directly rather than a chooser.
        assertEquals("com.android.chrome", started.`package`)
        assertTrue(started.action == Intent.ACTION_VIEW && started.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun noBrowserShowsAToast() {
        // With checkActivities on, starting an intent nothing resolves throws, and the Router
        // turns that into this toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        Router.openBrowser(host, "https://partner-1.com/page")
        assertEquals("找不到浏览器，无法打开链接", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webScreensAndTheLoginGate() {
        Router.openH5Internal(host, "帮助", "https://h5.example.com/help")
        val (title, url) = opened(InternalWebViewActivity::class.java).web()
        assertEquals("帮助 https://h5.example.com/help", "${title.text} $url")

        Router.openIntegralGoodsWeb(host, "商城", "https://mall.example.com")
        Router.openIntegralGoodsWeb2(host, "商城", "https://mall.example.com")
        // Both mall pages need a login, so each opened LoginActivity instead, in the order called.
        opened(LoginActivity::class.java)
        val login = opened(LoginActivity::class.java)
        // noNeedLogin skips the gate, and leaving showTitle at its default hides the title.
        Router.openIntegralGoodsWeb(host, "商城", "https://mall.example.com", noNeedLogin = true)
        assertEquals(View.GONE, opened(IntegralGoodsWebViewActivity::class.java).web().first.visibility)

        // Tapping the login button requests a token, and LoginActivity then saves it and finishes.
        login.content().performClick()
        StandIn.await("logged in and closed") { MMKVUtil.isLogin() && login.isFinishing }
        // Logged in now, so the gate lets this through without noNeedLogin.
        Router.openIntegralGoodsWeb2(host, "商城", "https://mall.example.com", showTitle = true)
        val (mallTitle, mallUrl) = opened(NewIntegralGoodsWebViewActivity::class.java).web()
        assertEquals("商城 https://mall.example.com", "${mallTitle.text} $mallUrl")
        assertEquals(View.VISIBLE, mallTitle.visibility)
    }

    @Test
    fun listsAndHelpCenter() {
        Router.openMyCollectList(host)
        assertEquals("我的收藏", opened(CollectActivity::class.java).title)
        Router.openViewHistory(host)
        assertEquals("观看历史", opened(HistoryActivity::class.java).title)

        // With HELP_URL empty, help opens the rules page for the given type.
        Router.openToHelpCenter(host, "integral", "积分规则")
        val rules = opened(RichTextActivity::class.java)
        assertEquals("积分规则", rules.title)
        // Waits for the rules HTML fetched from the server to be rendered.
        StandIn.await("rules shown") { (rules.content() as TextView).text.contains("新用户获得 100 积分") }

        // With HELP_URL set, help opens the mall web screen with that URL instead.
        HELP_URL = "https://help.example.com"
        try {
            Router.openToHelpCenter(host, "integral", "帮助中心", noNeedLogin = true)
            assertEquals("https://help.example.com", opened(IntegralGoodsWebViewActivity::class.java).web().second)
        } finally {
            // Reset in finally, so the global setting can't leak into other tests.
            HELP_URL = ""
        }
    }
}
