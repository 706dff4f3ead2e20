package com.aldevex.util.ktx

import android.view.View
import dev.chrisbanes.insetter.Insetter

/**
 * Pads the left, top, right and bottom parts of a view, where requested, by the view's
 * insets on top of the view's initial padding.
 */
fun applyInsetsPadding(
    view: View,
    left: Boolean,
    top: Boolean,
    right: Boolean,
    bottom: Boolean
) {
    // Insets are added to the padding captured before any insets were applied, so repeated
    // callbacks never accumulate padding.
    Insetter.builder().setOnApplyInsetsListener { _, insets, initialState ->
        val l = if (left) insets.stableInsetLeft else 0
        val t = if (top) insets.stableInsetTop else 0
        val r = if (right) insets.stableInsetRight else 0
        val b = if (bottom) insets.stableInsetBottom else 0
        view.setPadding(
            l + initialState.paddings.left,
            t + initialState.paddings.top,
            r + initialState.paddings.right,
            b + initialState.paddings.bottom
        )
    }.applyToView(view)
}

/**
 * Pads the view by the insets of its root view; the bottom inset is left out while the
 * keyboard is visible.
 */
fun applyRootInsetsPadding(
    view: View,
    left: Boolean,
    top: Boolean,
    right: Boolean,
    bottom: Boolean
) {
    // Insets are observed on the root view but the padding is set on this view.
    val root = view.rootView

    Insetter.builder().setOnApplyInsetsListener { _, insets, initialState ->
        val l = if (left) insets.systemWindowInsetLeft else 0
        val t = if (top) insets.systemWindowInsetTop else 0
        val r = if (right) insets.systemWindowInsetRight else 0
        // The bottom inset is dropped while the keyboard is visible, so the view is not pushed up
        // twice.
        val b = if (bottom && !view.isKeyboardVisible()) insets.systemWindowInsetBottom else 0
        view.setPadding(
            l + initialState.paddings.left,
            t + initialState.paddings.top,
            r + initialState.paddings.right,
            b + initialState.paddings.bottom
        )
    }.applyToView(root)
}
