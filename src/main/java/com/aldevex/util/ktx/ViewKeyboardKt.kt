package com.aldevex.util.ktx

import android.graphics.Rect
import android.view.View
import kotlin.math.roundToInt

/**
 * Uses a heuristic to detect if the keyboard is visible: the keyboard is taken as
 * visible when the root view is more than 100dp taller than the window's visible
 * display frame.
 */
fun View.isKeyboardVisible(): Boolean {
    val r = Rect()

    // Get the view's visible area within the window.
    rootView.getWindowVisibleDisplayFrame(r)

    // Root height minus visible frame height; for example a 2000px root with a 1400px frame gives
    // 600px, and at density 3 the threshold is 300px.
    val heightDiff = rootView.height - r.height()
    return heightDiff > context.dpToPx(100F).roundToInt()
}
