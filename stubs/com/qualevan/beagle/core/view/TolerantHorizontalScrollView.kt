// Stands in for the debug-menu library's (com.qualevan.beagle, not served by any registry) horizontal scroll
// view that lets mostly-vertical drags through to its parent.
package com.qualevan.beagle.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import kotlin.math.abs

class TolerantHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    private var startX = 0f
    private var startY = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.y - startY) > abs(ev.x - startX)) return false
        }
        return super.onInterceptTouchEvent(ev)
    }
}
