/*
 * Stand-in for EasyFlipView, which no registry here serves: a frame that shows its first child (the front) and
 * flips to its second (the back) and back again.
 */
package com.wajahatkarim3.easyflipview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class EasyFlipView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var showingBack = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        showSide()
    }

    /**
     * This stub switches sides at once, without the library's flip animation.
     */
    fun flipTheView() {
        showingBack = !showingBack
        showSide()
    }

    private fun showSide() {
        getChildAt(0).visibility = if (showingBack) INVISIBLE else VISIBLE
        getChildAt(1).visibility = if (showingBack) VISIBLE else INVISIBLE
    }
}
