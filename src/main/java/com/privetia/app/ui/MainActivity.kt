/*
 * Start screen whose only view is a TextView showing the user summary. The observers are
 * registered before the calls. The token result is saved as the login and then triggers
 * requestUserInfoData, and the user data fills the text.
 */
package com.privetia.app.ui

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.jsj.library.util.MMKVUtil
import com.jsj.library.util.showToast
import com.privetia.app.R
import com.privetia.app.analytics.RenderMetrics
import com.privetia.app.viewmodel.UserViewModel

/** 启动页：初始化统计，取游客 token，再加载用户的昵称与积分 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userTv = TextView(this)
        setContentView(userTv)
        RenderMetrics.trackScreenRender(this, "MainActivity")
        val viewModel = ViewModelProvider(this)[UserViewModel::class.java]
        viewModel.tokenResult.observe(this) {
            MMKVUtil.setLogin(it?.token, it?.user_id)
            // This runs only after the token is saved, so MyHeadInterceptor can send it with the
            // user info request.
            viewModel.requestUserInfoData(false)
        }
        viewModel.userInfoData.observe(this) {
            userTv.text = getString(R.string.user_summary, it?.nickname, it?.integral)
        }
        // Runs alongside the token request. AppStartTest expects it to produce an app_start event
        // carrying the device id.
        viewModel.getStatsInitConfig()
        viewModel.requestToken { showToast(it.errorMsg) }
    }
}
