/*
 * Runs UserViewModel.getUrl against a new ApiServer on a free port, first while it answers and
 * then after stop(), to check that a fetched config is kept and handed back when a later request
 * fails. JUnit makes a new instance for each test method, so each test gets its own server, and
 * stopping it in one test cannot stop another's.
 */
package com.privetia.app.viewmodel

import apiserver.ApiServer
import com.privetia.app.model.UrlBean
import com.privetia.app.utils.CacheUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Remote config through RetrofitClient: getUrl on each branch, and doGetAddRoute. */
@RunWith(RobolectricTestRunner::class)
class GetUrlTest {
    private val server = ApiServer().start()
    private val expected = UrlBean("https://api.example.com/", listOf("https://api2.example.com/"))

    /** What getUrl hands back: the bean, or the error's message. */
    private fun getUrl(url: String): Any? = runBlocking {
        var outcome: Any? = null
        UserViewModel().getUrl(server.baseUrl, url, { outcome = it }, { outcome = it.message })
        outcome
    }

    @Test
    fun absoluteAndRelativeConfigThenTheCacheOnceTheServerStops() {
        // ApiServer answers /config/url.enc with the URL-encoded text of url.json, so this expects
        // the absolute-URL branch to give the same bean as the plain JSON path.
        assertEquals(expected, getUrl("${server.baseUrl}config/url.enc"))
        // Clearing the cached bean first lets the assertion two lines down show that the relative
        // fetch stored it again.
        CacheUtil.setUserSelectBean(null)
        assertEquals(expected, getUrl("config/url.json"))
        assertEquals(expected, CacheUtil.getUserSelectBean())

        server.stop()
        // The server is now down, so these three results, the image path included, can only come
        // from the bean cached above.
        assertEquals(expected, getUrl("${server.baseUrl}config/url.enc"))
        assertEquals(expected, getUrl("config/url.json"))
        assertEquals(expected, getUrl("config/url.png"))
    }

    @Test
    fun errorsWhenNothingIsCachedOrTheConfigIsAnImage() {
        server.stop()
        assertEquals(true, (getUrl("config/url.json") as String).contains("Failed to connect"))
        // With nothing cached, a config path ending in an image extension gives this fixed message
        // instead of a connection error.
        assertEquals("image failed", getUrl("config/url.png"))
    }

    @Test
    fun doGetAddRouteKeepsOnlySchemeAndHostAsBase() {
        // ApiServer answers /route with route.txt; trim drops any trailing line break from that
        // file.
        assertEquals("route ok", runBlocking { UserViewModel().doGetAddRoute("${server.baseUrl}route") }?.trim())
        server.stop()
    }
}
