/*
 * Open base for in-app web pages: a vertical layout with a title TextView above a full-size
 * WebView, both filled from intent extras.
 */
package com.privetia.app.ui.mine

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

/** 内部 H5：显示 "title"，加载 "data"；"showTitle" 为 false 时不显示标题 */
open class InternalWebViewActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titleTv = TextView(this).apply {
            text = intent.getStringExtra("title")
            // showTitle defaults to true, so only an explicit false hides the title.
            visibility = if (intent.getBooleanExtra("showTitle", true)) View.VISIBLE else View.GONE
        }
        val webView = WebView(this)
        // JavaScript is on for every page this base and its subclasses load.
        webView.settings.javaScriptEnabled = true
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleTv)
            // -1 is MATCH_PARENT for both width and height.
            addView(webView, LinearLayout.LayoutParams(-1, -1))
        })
        webView.loadUrl(intent.getStringExtra("data").orEmpty())
    }
}
