/*
 * Offers three ways to keep a view clear of the system bars through Insetter listeners. They are
 * padding from the view's own stable insets, padding from the root view's system window insets,
 * and margins from the view's own stable insets. On each insets pass, each listener rebuilds its
 * values from a fixed starting point: the state Insetter recorded, or the padding read at call
 * time. Each side is added only when its flag is true.
 */
package com.aldevex.util.ktx

import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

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
    Insetter.builder().setOnApplyInsetsListener(object : OnApplyInsetsListener {
        override fun onApplyInsets(v: View, insets: WindowInsetsCompat, initialState: ViewState) {
            // Stable insets keep the padding the same when the system bars hide and show.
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
        }
    }).applyToView(view)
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
    // The padding is read once, here, before the listener is attached. Padding that other code
    // sets after this call is overwritten on the next insets pass.
    val initialLeft = view.paddingLeft
    val initialTop = view.paddingTop
    val initialRight = view.paddingRight
    val initialBottom = view.paddingBottom

    // The listener is attached to the root view, not to this view, so this view gets the window's
    // insets even when a parent has consumed them.
    Insetter.builder().setOnApplyInsetsListener(object : OnApplyInsetsListener {
        override fun onApplyInsets(v: View, insets: WindowInsetsCompat, initialState: ViewState) {
            val l = if (left) insets.systemWindowInsetLeft else 0
            val t = if (top) insets.systemWindowInsetTop else 0
            val r = if (right) insets.systemWindowInsetRight else 0
            // The bottom inset is dropped while the keyboard is visible, so the view is not pushed up
            // twice.
            val b = if (bottom && !view.isKeyboardVisible()) insets.systemWindowInsetBottom else 0
            view.setPadding(
                l + initialLeft,
                t + initialTop,
                r + initialRight,
                b + initialBottom
            )
        }
    }).applyToView(root)
}

/**
 * Adds the view's insets, where requested, to the left, top, right and bottom margins the view
 * had before any insets were applied.
 */
fun applyInsetsToMargin(
    view: View,
    left: Boolean,
    top: Boolean,
    right: Boolean,
    bottom: Boolean
) {
    Insetter.builder().setOnApplyInsetsListener(object : OnApplyInsetsListener {
        override fun onApplyInsets(v: View, insets: WindowInsetsCompat, initialState: ViewState) {
            // Views whose parent gives no margin layout params are left unchanged.
            val params = v.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            // Example: a 24 px status bar and a 16 px initial top margin give 40 px on every pass,
            // never 64 after the second.
            params.leftMargin = initialState.margins.left + if (left) insets.stableInsetLeft else 0
            params.topMargin = initialState.margins.top + if (top) insets.stableInsetTop else 0
            params.rightMargin = initialState.margins.right + if (right) insets.stableInsetRight else 0
            params.bottomMargin = initialState.margins.bottom + if (bottom) insets.stableInsetBottom else 0
            // Reassigning layoutParams requests a layout, so the new margins take effect.
            v.layoutParams = params
        }
    }).applyToView(view)
}
