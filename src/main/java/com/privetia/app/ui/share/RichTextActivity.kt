/*
 * Rules page. The title extra becomes the window title, and the type extra chooses which rules
 * UserViewModel requests. The HTML it posts is rendered into one TextView.
 */
package com.privetia.app.ui.share

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.privetia.app.viewmodel.UserViewModel

/** 富文本规则页：type 为 "invite" 或 "integral" */
class RichTextActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val contentTv = TextView(this)
        setContentView(contentTv)
        val viewModel = ViewModelProvider(this)[UserViewModel::class.java]
        viewModel.richTextResult.observe(this) {
            // Null content renders as empty text. Legacy mode separates block elements with blank
            // lines.
            contentTv.text = Html.fromHtml(it?.content.orEmpty(), Html.FROM_HTML_MODE_LEGACY)
        }
        viewModel.requestRulesData(intent.getStringExtra("type").orEmpty())
    }

    companion object {
        /**
         * RouterTest opens it with type integral and title 积分规则.
         */
        fun startActivity(context: Context?, type: String, title: String) {
            context?.startActivity(Intent(context, RichTextActivity::class.java).putExtra("type", type).putExtra("title", title))
        }
    }
}
