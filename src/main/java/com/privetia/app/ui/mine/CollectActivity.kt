/*
 * Collection screen that only shows the empty-list text. Its title comes from the manifest, and
 * RouterTest checks it as 我的收藏.
 */
package com.privetia.app.ui.mine

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.privetia.app.R

/** 我的收藏（标题见清单）：还没有收藏的数据来源 */
class CollectActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.empty_list) })
    }
}
