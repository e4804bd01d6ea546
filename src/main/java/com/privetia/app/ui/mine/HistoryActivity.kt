/*
 * Watch-history screen that only shows the empty-list text. RouterTest checks its manifest title
 * as 观看历史.
 */
package com.privetia.app.ui.mine

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.privetia.app.R

/** 观看历史（标题见清单）：还没有历史的数据来源 */
class HistoryActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.empty_list) })
    }
}
