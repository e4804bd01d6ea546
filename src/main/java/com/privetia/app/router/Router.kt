/*
 * Central navigation helpers that start player, web, collection, history, help and login screens,
 * and open external links in a browser. Links go through isSafeUrl first; rejected ones are
 * reported to Countly and DFAnalytics and dropped, while accepted ones go to a preferred installed
 * browser, with a fallback to any handler. The web-page helpers share the "title" and "data" extra
 * keys, and some gate entry on MMKVUtil.isLogin, sending logged-out users to LoginActivity
 * instead.
 */
package com.privetia.app.router

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils
import com.df.analytics.DFAnalytics
import com.jsj.library.util.LogUtil
import com.jsj.library.util.MMKVUtil
import com.jsj.library.util.showToast
import com.privetia.app.ui.integralgoods.IntegralGoodsWebViewActivity
import com.privetia.app.ui.integralgoods.NewIntegralGoodsWebViewActivity
import com.privetia.app.ui.login.LoginActivity
import com.privetia.app.ui.mine.CollectActivity
import com.privetia.app.ui.mine.HistoryActivity
import com.privetia.app.ui.mine.InternalWebViewActivity
import com.privetia.app.ui.player.VideoPlayerActivity4
import com.privetia.app.ui.share.RichTextActivity
import com.privetia.app.utils.config.HELP_URL
import com.privetia.app.utils.findActivity
import java.net.IDN
import ly.count.android.sdk.Countly
import org.json.JSONObject

class Router {
    companion object {
        fun callLogin() {
        }

        // 建议白名单处理（按需调整）
        private val trustedHosts = setOf(
            "yourdomain.com",
            "ads.yourdomain.com",
            "partner-1.com",
            "partner-2.com"
        )
        /**
         * Consulted by isSafeUrl; a URL without a scheme yields null, which is never in this set,
         * so relative links are rejected.
         */
        private val allowedSchemes = setOf("https") // 默认只允许 https

        // 统一安全校验入口
        private fun isSafeUrl(raw: String?): Boolean {
            if (raw.isNullOrBlank()) return false
            if (raw.length > 2048) return false

            val trimmed = raw.trim()
            val lower = trimmed.lowercase()

            // 明显禁止的协议/模式
            if (lower.startsWith("intent://")) return false
            if (lower.startsWith("javascript:")) return false
            if (lower.startsWith("data:")) return false
            if (lower.startsWith("file:")) return false
            if (lower.startsWith("content:")) return false

            val uri = runCatching { Uri.parse(raw) }.getOrNull() ?: return false
            val scheme = uri.scheme?.lowercase()
            val schemeAllowed = allowedSchemes.contains(scheme)

            // 主机名经 IDN 规范化，目前不参与判断
            val host = runCatching { IDN.toASCII(uri.host.orEmpty()) }.getOrNull()

            return schemeAllowed
        }

        /**
         * Copies every map entry into a String extra for VideoPlayerActivity4; a null context
         * starts nothing.
         */
        fun gotoMoviePage(context: Context?, params: MutableMap<String, String>) {
            context?.let {
                val intent = Intent()
                for ((key, value) in params) {
                    intent.putExtra(key, value)
                }
                intent.setClass(context, VideoPlayerActivity4::class.java)
                it.startActivity(intent)
            }
        }

        /**
         * 打开浏览器
         */
        fun openBrowser(context: Context?, url: String) {
            if (context == null) return
            val verified = isSafeUrl(url)
            val parsed = runCatching { Uri.parse(url) }.getOrNull()
            // Both the check and the parse must succeed; a rejected link shows a toast, is
            // recorded as web_link_unsafe with host, verdict and URL, and the method returns
            // without opening anything.
            if (!verified || parsed == null) {
                showToast("链接已被拦截（不安全）")
                try {
                    // A failed parse or a URI without a host is reported as "unknown".
                    val host = parsed?.host ?: "unknown"
                    val params = mapOf(
                        "dest_host" to host,
                        "verified" to verified.toString(),
                        "open_url" to url
                    )
                    Countly.sharedInstance().events().recordEvent("web_link_unsafe", params, 1, 0.0)
                    // New analytics
                    val map = JSONObject()
                    map.put("dest_host", host)
                    map.put("verified", verified.toString())
                    map.put("open_url", url)
                    DFAnalytics.trackExternalLink(url, context.findActivity()?.javaClass?.simpleName, map)
                } catch (_: Throwable) {
                    // 忽略统计异常
                }
                return
            }
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context such as the
            // application, and CATEGORY_BROWSABLE limits handlers to activities that declare the
            // browsable category.
            val baseIntent = Intent(Intent.ACTION_VIEW, parsed).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // 常见浏览器包名（按需增删）
            val browserPackages = listOf(
                "com.android.chrome",
                "org.mozilla.firefox",
                "com.brave.browser",
                "com.microsoft.emmx",
                "com.sec.android.app.sbrowser",
                "com.tencent.mtt",
                "com.UCMobile",
                "com.baidu.browser.apps",
                "com.huawei.browser",
                "com.mi.globalbrowser",
                "com.android.browser",
                "com.heytap.browser",
                "com.coloros.browser",
                "com.vivo.browser",
                "com.qihoo.browser"
            )

            val pm = context.packageManager
            // A failed query is treated as no handlers, which leaves targetPkg null so finalIntent
            // stays unpinned.
            val candidates: List<ResolveInfo> = runCatching {
                pm.queryIntentActivities(baseIntent, 0)
            }.getOrElse { emptyList() }
            val targetPkg = browserPackages.firstOrNull { pkg -> candidates.any { it.activityInfo.packageName == pkg } }
            // The copy keeps baseIntent unpinned for the fallback attempt; when no listed browser
            // matched, both attempts send the same intent.
            val finalIntent = Intent(baseIntent)
            if (targetPkg != null) {
                finalIntent.setPackage(targetPkg)
            }

            // 第一次尝试：精确指定浏览器
            runCatching {
                // startActivity throws when no activity can take the intent, for example if the
                // pinned package refuses the link; that failure moves control into onFailure.
                context.startActivity(finalIntent)
                // 统计失败不影响已打开的浏览器，也不触发兜底
                runCatching {
                    val params = mapOf(
                        "dest_host" to (parsed.host ?: "unknown"),
                        "verified" to verified.toString(),
                        "open_url" to url
                    )
                    Countly.sharedInstance().events().recordEvent("open_web_attempt", params, 1, 0.0)
                    val map = JSONObject()
                    map.put("dest_host", parsed.host ?: "unknown")
                    map.put("verified", verified.toString())
                    map.put("open_url", url)
                    DFAnalytics.trackExternalLink(url, context.findActivity()?.javaClass?.simpleName, map)
                }
            }.onFailure { firstTry ->
                // 第二次尝试：不限制浏览器
                runCatching {
                    // Without a package set, the system picks any matching handler.
                    context.startActivity(baseIntent)
                    // 统计失败不影响已打开的浏览器，也不触发兜底
                    runCatching {
                        val params = mapOf(
                            "dest_host" to (parsed.host ?: "unknown"),
                            "verified" to verified.toString(),
                            "open_url" to url,
                            "fallback" to "base_intent"
                        )
                        Countly.sharedInstance().events().recordEvent("open_web_attempt_fallback", params, 1, 0.0)
                        val map = JSONObject()
                        map.put("dest_host", parsed.host ?: "unknown")
                        map.put("verified", verified.toString())
                        map.put("open_url", url)
                        DFAnalytics.trackExternalLink(url, context.findActivity()?.javaClass?.simpleName, map)
                    }
                }.onFailure { secondTry ->
                    showToast("找不到浏览器，无法打开链接")
                    // 兜底：上报错误
                    try {
                        // Only the second failure is sent to Countly and DFAnalytics; both
                        // exceptions reach the log.
                        val cly = Countly.sharedInstance()
                        cly.crashes().recordHandledException(secondTry)
                        DFAnalytics.reportError("open_web_failed", secondTry)
                    } catch (_: Throwable) {
                        // 即便错误上报失败也吞掉
                    }
                    LogUtil.e("openBrowser failed, first=$firstTry second=$secondTry")
                }
            }
        }

        /**
         * 打开内部H5
         */
        fun openH5Internal(context: Context?, title: String, url: String) {
            // InternalWebViewActivity receives the title under "title" and the URL under "data".
            val intent = Intent(context, InternalWebViewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("data", url)
            context?.startActivity(intent)
        }

        /**
         * 积分商品web端
         */
        fun openIntegralGoodsWeb(context: Context?, title: String, url: String, showTitle: Boolean = false, noNeedLogin: Boolean = false, showCS: Boolean = false) {
            // Opens the page when the user is logged in or noNeedLogin is set; otherwise only
            // LoginActivity starts, and this method does not reopen the page after login. showCS
            // travels as the "customer" extra.
            if (MMKVUtil.isLogin() || noNeedLogin) {
                val intent = Intent(context, IntegralGoodsWebViewActivity::class.java)
                intent.putExtra("title", title)
                intent.putExtra("data", url)
                intent.putExtra("customer", showCS)
                intent.putExtra("showTitle", showTitle)
                context?.startActivity(intent)
            } else {
                LoginActivity.startActivity(context)
            }
        }

        fun openIntegralGoodsWeb2(context: Context?, title: String, url: String, showTitle: Boolean = false) {
            // Unlike openIntegralGoodsWeb, login is always required here, and the "customer" extra
            // is fixed to false.
            if (MMKVUtil.isLogin()) {
                val intent = Intent(context, NewIntegralGoodsWebViewActivity::class.java)
                intent.putExtra("title", title)
                intent.putExtra("data", url)
                intent.putExtra("customer", false)
                intent.putExtra("showTitle", showTitle)
                context?.startActivity(intent)
            } else {
                LoginActivity.startActivity(context)
            }
        }

        /**
         * 打开我的收藏列表
         */
        fun openMyCollectList(context: Context?) {
            val intent = Intent(context, CollectActivity::class.java)
            context?.startActivity(intent)
        }

        /**
         * 打开帮助中心
         */
        fun openToHelpCenter(context: Context?, type: String, title: String = "", showTitle: Boolean = false, noNeedLogin: Boolean = false) {
            // When HELP_URL is empty, the help content comes from RichTextActivity keyed by type;
            // otherwise HELP_URL opens through openIntegralGoodsWeb with showCS true, so type goes
            // unused and the login gate applies unless noNeedLogin is set.
            if (TextUtils.isEmpty(HELP_URL)) {
                RichTextActivity.startActivity(context, type, title)
            } else {
                openIntegralGoodsWeb(context, title, HELP_URL, showTitle, noNeedLogin, true)
            }
        }

        fun openViewHistory(context: Context?) {
            // Starts HistoryActivity with no extras, the same way openMyCollectList starts its
            // screen.
            val intent = Intent(context, HistoryActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
