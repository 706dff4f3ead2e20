package com.aldevex.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.R
import androidx.appcompat.widget.Toolbar

/**
 * A {@link androidx.appcompat.widget.Toolbar} that never consumes touch events,
 * so they reach the views beneath it.
 * @see android.view.View.dispatchTouchEvent
 */
class NonClickableToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    /**
     * Returning false reports every touch as unhandled, so the event propagates to the views drawn
     * beneath this toolbar.
     */
    override fun onTouchEvent(ev: MotionEvent?) = false

}
