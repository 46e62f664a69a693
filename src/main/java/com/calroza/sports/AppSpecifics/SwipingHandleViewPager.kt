/*
 * A ViewPager whose swiping can be switched off. When paging is disabled, both touch handlers
 * return false, so the pager neither intercepts nor consumes gestures, and children below it still
 * receive them. Paging starts enabled.
 */
package com.calroza.sports.AppSpecifics

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class SwipingHandleViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    private var isPagingEnabled: Boolean = false

    init {
        this.isPagingEnabled = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (this.isPagingEnabled)
            return super.onTouchEvent(event)
        else
            return false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returning false here means the pager never steals a drag from a child, so a disabled
        // pager cannot begin a page swipe.
        if (this.isPagingEnabled)
            return super.onInterceptTouchEvent(event)
        else
            return false
    }

    fun setPagingEnabled(enabled: Boolean) {
        this.isPagingEnabled = enabled
    }
}
