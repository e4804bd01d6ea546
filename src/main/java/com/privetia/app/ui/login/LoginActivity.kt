/*
 * Login screen made of one button. A tap asks UserViewModel for a tourist token. When tokenResult
 * posts, the token and user id are saved through MMKVUtil.setLogin and the activity finishes,
 * which RouterTest waits for.
 */
package com.privetia.app.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.jsj.library.util.MMKVUtil
import com.privetia.app.R
import com.privetia.app.viewmodel.UserViewModel

/** 登录：接口只有游客登录，登录后保存 token 并关闭 */
class LoginActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this)[UserViewModel::class.java]
        viewModel.tokenResult.observe(this) {
            MMKVUtil.setLogin(it?.token, it?.user_id)
            finish()
        }
        setContentView(Button(this).apply {
            setText(R.string.login)
            setOnClickListener { viewModel.requestToken() }
        })
    }

    companion object {
        /**
         * A null context starts nothing.
         */
        fun startActivity(context: Context?) {
            context?.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
