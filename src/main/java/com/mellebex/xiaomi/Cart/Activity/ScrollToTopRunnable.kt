/*
 * Scrolls the wrapped ScrollView to its top edge each time it runs.
 */
package com.mellebex.xiaomi.Cart.Activity

import android.view.View
import android.widget.ScrollView

internal class ScrollToTopRunnable(private val scrollView: ScrollView) : Runnable {
    override fun run() {
        scrollView.fullScroll(View.FOCUS_UP)
    }
}
