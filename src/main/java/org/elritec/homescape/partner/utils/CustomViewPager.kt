/*
 * Extends ViewPager with a swipe switch and a scaled scroll duration. At construction, reflection
 * swaps ViewPager's private mScroller for a DurationScroller, so every startScroll has its
 * duration multiplied by factor. While paging is off, both touch overrides return false, so swipes
 * are neither intercepted nor handled, but page changes made in code still scroll.
 */
package org.elritec.homescape.partner.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be turned off and whose page changes can scroll slower.
 */
class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var pagingEnabled = true
    private val scroller = DurationScroller(context)

    init {
        // Relies on a declared mScroller field in the ViewPager class; without it getDeclaredField
        // throws and the view cannot be built.
        val field = ViewPager::class.java.getDeclaredField("mScroller")
        field.isAccessible = true
        field.set(this, scroller)
    }

    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    fun setScrollDurationFactor(factor: Double) {
        scroller.factor = factor
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return pagingEnabled && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return pagingEnabled && super.onInterceptTouchEvent(ev)
    }

    private class DurationScroller(context: Context) : Scroller(context, DecelerateInterpolator()) {
        var factor = 1.0

        /**
         * Example: duration 600 with factor 2.5 gives 1500. toInt truncates, so duration 1 with
         * factor 0.5 gives 0.
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, (duration * factor).toInt())
        }
    }
}
