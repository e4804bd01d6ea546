package com.privetia.app.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.df.analytics.DFAnalytics
import com.privetia.app.R

/**
 * 自动埋点 — 通过 hook View 的 OnClickListener 自动捕获点击事件，
 * 采集点击文字、控件名、所在页面名，并透传上报。
 *
 * 原理：代理式劫持（非字节码插桩），原始 listener 被包裹后点击事件会经过埋点采集。
 *
 * 支持：
 *  - Activity 页面名
 *  - Fragment 页面名
 *
 * 代理机制：
 *  1. 监听 Activity.onCreate → 使用 ViewTreeObserver 监听 DecorView 的布局变化
 *  2. 每当布局发生变化（Fragment 切换、页面跳转、内容加载），重新遍历所有 View
 *  3. 对每个可点击 View 劫持 OnClickListener 并包裹自己的埋点采集逻辑
 */
object ClickListenerHook {

    /**
     * Volatile so that the unlocked first check sees the write made inside the lock. The callbacks
     * are registered at most once.
     */
    @Volatile
    private var registered = false
    private val hookTagKey = R.id.df_click_hook_tag

    /**
     * 注册全局 Activity 生命周期回调，自动为每个页面注入点击监听。
     */
    fun register(application: Application, currentActivity: Activity? = null) {
        if (!registered) {
            synchronized(this) {
                if (!registered) {
                    application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                            hookActivity(activity)
                        }
                        override fun onActivityDestroyed(activity: Activity) {}
                        override fun onActivityPaused(activity: Activity) {}
                        override fun onActivityResumed(activity: Activity) {}
                        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                        override fun onActivityStarted(activity: Activity) {}
                        override fun onActivityStopped(activity: Activity) {}
                    })
                    registered = true
                }
            }
        }
        // Activities created before registration never reach onActivityCreated, so the given one
        // is hooked directly. This runs on every call, not just the first.
        currentActivity?.let { hookActivity(it) }
    }

    private fun hookActivity(activity: Activity) {
        val decorView = activity.window?.decorView ?: return
        hookViewTree(decorView, activity)
        registerHierarchyWatcher(decorView, activity)
    }

    /**
     * 在 DecorView 上注册布局变化监听器。
     *
     * 当 Fragment 切换或页面内容更新时，布局发生变化，
     * 重新遍历所有 View 确保新混入的组件都被 hook。
     *
     * ViewTreeObserver.OnGlobalLayoutListener 在每次布局发生变化时回调，
     * 覆盖了 Fragment 动态加载到容器中的场景。
     */
    private fun registerHierarchyWatcher(root: View, activity: Activity) {
        // The tag keeps each window down to one layout listener, even if hookActivity runs twice
        // for the same activity.
        if (root.getTag(hookTagKey) == true) return
        root.setTag(hookTagKey, true)
        if (root is ViewGroup) {
            // This fires on every global layout and walks the whole tree again, so the cost grows
            // with the number of views.
            root.viewTreeObserver.addOnGlobalLayoutListener {
                hookViewTree(root, activity)
            }
        }
    }

    /**
     * 遍历 View 树，对所有可点击的 View 劫持 OnClickListener。
     * 当前 listener 已是代理的 View 会被跳过，之后换上的新 listener 会被重新包裹。
     */
    private fun hookViewTree(root: View, activity: Activity) {
        walkViewTree(root) { view ->
            wrapClickListener(view, activity)
        }
    }

    private fun walkViewTree(view: View, block: (View) -> Unit) {
        block(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                walkViewTree(view.getChildAt(i), block)
            }
        }
    }

    /**
     * 劫持单个 View 的 OnClickListener。
     * 每次都读取当前 listener，已是代理就跳过，避免重复 hook。
     */
    private fun wrapClickListener(view: View, activity: Activity) {
        if (!view.isClickable) return

        // Views with no listener, or whose listener can't be read, are skipped, so a later layout
        // pass tries them again.
        val originalListener = getOriginalClickListener(view) ?: return

        // 已经是我们的代理就跳过
        if (originalListener is TrackingClickListener) return

        val wrapper = TrackingClickListener(activity, view, originalListener)
        view.setOnClickListener(wrapper)
    }

    /**
     * 通过反射获取 View 当前的 OnClickListener。
     * Android View 的 OnClickListener 存在 View.ListenerInfo 内部类中
     */
    private fun getOriginalClickListener(view: View): View.OnClickListener? {
        // This reads hidden framework fields by name. Any failure, such as a missing field, yields
        // null, and the view is skipped.
        return try {
            val listenerInfoField = View::class.java.getDeclaredField("mListenerInfo")
            listenerInfoField.isAccessible = true
            val listenerInfo = listenerInfoField.get(view) ?: return null

            val clickListenerField = Class.forName("android.view.View\$ListenerInfo")
                .getDeclaredField("mOnClickListener")
            clickListenerField.isAccessible = true
            clickListenerField.get(listenerInfo) as? View.OnClickListener
        } catch (e: Exception) {
            null
        }
    }

    private class TrackingClickListener(
        private val activity: Activity,
        private val view: View,
        private val delegate: View.OnClickListener,
    ) : View.OnClickListener {
        /**
         * The screen name is resolved at click time, so it reflects the fragment visible then. The
         * event is sent before the original listener runs.
         */
        override fun onClick(v: View?) {
            val screenName = getScreenName(activity)
            val viewName = getViewName(view)
            val viewText = getViewText(view)
            DFAnalytics.trackClick(screenName, viewName, viewText)
            delegate.onClick(v)
        }
    }

    private fun getViewText(view: View): String? {
        val text = when (view) {
            is EditText -> null
            is TextView -> view.text?.toString()
            else -> view.contentDescription?.toString()
        }?.trim().orEmpty()
        // Text is trimmed and capped at 100 characters, and blank text becomes null. Input fields
        // send no text, and other non-TextView views fall back to contentDescription.
        return if (text.isBlank()) null else text.take(100)
    }

    /**
     * 根据当前可见 Fragment 确定页面名。
     * 优先使用 Fragment 名，否则降级到 Activity 名。
     * Fragment 使用自定义标签（tag）或类名，不包含包路径。
     */
    private fun getScreenName(activity: Activity): String {
        val activityName = activity::class.java.simpleName
        val fragmentName = (activity as? androidx.fragment.app.FragmentActivity)
            ?.getVisibleFragmentName()
        return fragmentName ?: activityName
    }

    /**
     * 递归查找可见的 Fragment。
     * 跳过全部隐藏的容器，返回最后一个可见的实际页面 Fragment。
     */
    private fun androidx.fragment.app.FragmentActivity.getVisibleFragmentName(): String? {
        val fragments = supportFragmentManager.fragments

        return findVisibleFragment(fragments)?.let { fragment ->
            fragment.tag?.takeIf { it.isNotBlank() } ?: fragment.javaClass.simpleName
        }
    }

    private fun findVisibleFragment(
        fragments: List<androidx.fragment.app.Fragment>,
    ): androidx.fragment.app.Fragment? {
        // This scans from the last fragment to the first, so the latest visible one wins. It then
        // descends into that fragment's children and returns the deepest visible fragment.
        for (i in fragments.indices.reversed()) {
            val fragment = fragments[i]
            if (!fragment.isVisible) continue
            val childFragments = fragment.childFragmentManager.fragments
            val child = findVisibleFragment(childFragments)
            return child ?: fragment
        }
        return null
    }

    private fun getViewName(view: View): String {
        // 优先使用资源 ID 名称
        val id = view.id
        if (id != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that are not resources, in which case the
                // class name is used.
                return view.resources.getResourceEntryName(id)
            } catch (e: Exception) {}
        }
        // 其次使用类名
        return view.javaClass.simpleName
    }
}
