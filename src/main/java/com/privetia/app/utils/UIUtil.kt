/*
 * Converts dp to pixels, rounded: 48 dp at density 3 gives 144.5, which becomes 144.
 */
package com.privetia.app.utils

import android.content.Context

object UIUtil {
    fun dip2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
