/*
 * A horizontal scroll view that holds one child group and, when a drag is clamped at either edge,
 * jumps to the opposite edge instead of stopping. setChildViewGroup replaces any child it held, so
 * onOverScrolled measures against that group.
 */
package com.velvitor.hamanavi.Extends

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.HorizontalScrollView

/**
 * The menu's category strip: dragging past one end comes round to the other.
 */
class LoopHScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    fun setChildViewGroup(viewGroup: ViewGroup, width: Int, height: Int) {
        removeAllViews()
        addView(viewGroup, ViewGroup.LayoutParams(width, height))
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        val child = getChildAt(0)
        if (clampedX && child != null) {
            // This is the largest scroll offset. A child 800 wide in a 360-wide view gives 440: a
            // scroll clamped at 0 goes to 440, and one clamped at the right goes to 0.
            val end = child.width - width
            super.onOverScrolled(if (scrollX <= 0) end else 0, scrollY, false, clampedY)
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        }
    }
}
