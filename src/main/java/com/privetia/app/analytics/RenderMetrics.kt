/*
 * Measures how long a screen takes to reach its first draw and reports it through
 * DFAnalytics.trackPerformance as screen_render_ms. Each overload records the start time when it
 * is called and attaches a one-shot pre-draw listener. On the first pre-draw it sends the elapsed
 * milliseconds with the screen name and a type marking an activity or a fragment. The figure
 * therefore covers only the span from the call to that first pre-draw.
 */
package com.privetia.app.analytics

import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver

import com.df.analytics.DFAnalytics

import org.json.JSONObject

/**
 * 页面渲染计时工具。
 * 使用 SystemClock.elapsedRealtime() 获取单调递增时钟，不受系统时间修改影响。
 */
object RenderMetrics {

    /**
     * 追踪 Activity 首次绘制耗时。
     *
     * 原理：ViewTreeObserver.OnPreDrawListener 在每次 View 树绘制前回调，
     * 首次回调时的耗时即视为首次绘制耗时。
     */
    fun trackScreenRender(activity: Activity, screenName: String) {
        val startMs = SystemClock.elapsedRealtime()
        val decorView = activity.window.decorView
        decorView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removing the listener first makes it fire once, so later draws do not report
                // again.
                decorView.viewTreeObserver.removeOnPreDrawListener(this)
                val renderMs = SystemClock.elapsedRealtime() - startMs
                DFAnalytics.trackPerformance(
                    "screen_render_ms",
                    renderMs,
                    JSONObject().apply {
                        put("screen", screenName)
                        put("type", "activity_first_draw")
                    },
                )
                // Returning true lets the pending draw go ahead.
                return true
            }
        })
    }

    /**
     * 追踪 Fragment 首次绘制耗时。
     *
     * 使用传入 View 的 ViewTreeObserver 监听首次绘制。
     */
    fun trackScreenRender(view: View, screenName: String) {
        val startMs = SystemClock.elapsedRealtime()
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)
                val renderMs = SystemClock.elapsedRealtime() - startMs
                DFAnalytics.trackPerformance(
                    "screen_render_ms",
                    renderMs,
                    JSONObject().apply {
                        put("screen", screenName)
                        put("type", "fragment_first_draw")
                    },
                )
                return true
            }
        })
    }
}
