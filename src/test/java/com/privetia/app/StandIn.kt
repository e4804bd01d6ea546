/*
 * Shared test support. StandIn runs one ApiServer per JVM, whose URL becomes API_BASE_URL, and
 * offers polling helpers that advance Robolectric's main looper until a condition holds. The
 * analytics helpers reset static state by reflection and read the events the server recorded.
 */
package com.privetia.app

import android.os.Looper
import apiserver.ApiServer
import com.df.analytics.DFAnalytics
import com.google.gson.JsonObject
import com.privetia.app.utils.config.API_BASE_URL
import com.privetia.app.viewmodel.UserViewModel
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The API stand-in from stubs/, shared by the tests of one JVM, and waits on the main looper. */
object StandIn {
    /**
     * Runs when StandIn is first touched, which must come before api is first used, since api
     * keeps the base URL it was built with.
     */
    var server = ApiServer().start().also { API_BASE_URL = it.baseUrl }

    /** Replaces the stand-in by a new one on the same port, as if the server were restarted. */
    fun restart() {
        val port = server.port
        server.stop()
        // Reusing the port keeps the base URL already captured by api valid.
        server = ApiServer(port).start()
    }

    /** A UserViewModel whose api talks to the stand-in (the api is built on first use). */
    fun viewModel() = UserViewModel()

    /**
     * Returns false once timeoutMs passes. Callers that pass { false } use it as a fixed wait.
     */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Runs queued main-thread work, such as LiveData posts, which otherwise waits in the
            // paused looper.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun await(what: String, done: () -> Boolean) = assertTrue(what, idleUntil(done = done))

    fun events(name: String): List<JsonObject> = server.events.filter { it["event"].asString == name }

    /** Waits for one event of [name] that [match] accepts. */
    fun event(name: String, match: (JsonObject) -> Boolean = { true }): JsonObject {
        await("event $name") { events(name).any(match) }
        return events(name).last(match)
    }

    /** Both the view model's once-only flag and the SDK stand-in back to "not initialised". */
    fun resetAnalytics() {
        // Both fields are static, so set gets a null receiver. A renamed field fails here with
        // NoSuchFieldException.
        UserViewModel::class.java.getDeclaredField("analyticsInitialized").apply { isAccessible = true }.set(null, false)
        DFAnalytics::class.java.getDeclaredField("settings").apply { isAccessible = true }.set(null, null)
    }

    /** Initialises analytics the way the start does, from the stand-in's stats config. */
    fun initAnalytics() {
        resetAnalytics()
        // Counting starts before the call, so older app_start events can't satisfy the wait.
        val before = events("app_start").size
        viewModel().getStatsInitConfig()
        await("analytics initialised") { events("app_start").size > before }
    }
}

/** Clears the LiveData, makes the call and waits for the value it posts. */
fun <T : Any> androidx.lifecycle.MutableLiveData<T?>.awaitValue(call: () -> Unit): T {
    // Cleared first, so a value left by an earlier call is not taken as this call's result.
    value = null
    call()
    StandIn.await("value posted") { value != null }
    return value!!
}
