/*
 * Wraps InputMethodManager calls for hiding, showing and toggling the soft keyboard. It also keeps
 * a content view padded clear of whatever hides the bottom of the window. Each instance owns a
 * global layout listener on its activity's decor view. On every layout pass, that listener
 * measures the visible frame against the screen height and sets only the content view's bottom
 * padding.
 */
package com.aldevex.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

/**
 * Handy keyboard utilities
 */
class KeyboardUtils {
    companion object {

        /**
         * Hide the keyboard if it is showing.
         * @param view the view that currently has focus
         */
        @JvmStatic
        fun hideKeyboard(view: View?) {
            // A null view or a missing service makes this a no-op.
            val inputManager: InputMethodManager? = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // The window token names the window to hide from. Flags 0 hide the keyboard whether it
            // was shown implicitly or explicitly.
            inputManager?.hideSoftInputFromWindow(view?.windowToken, 0)
        }

        /**
         * Show the keyboard for the view, which should have focus.
         */
        @JvmStatic
        fun showKeyboard(view: View?) {
            val inputManager: InputMethodManager? = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // SHOW_IMPLICIT marks the request as not explicit, so a later hide with
            // HIDE_IMPLICIT_ONLY may close it.
            inputManager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }

        /**
         * Toggle the keyboard visibility, show if it's hidden, hide if it's showing
         * @param view the view that currently has focus
         */
        @JvmStatic
        fun toggleKeyboard(view: View?) {
            val inputManager: InputMethodManager? = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // Shows the keyboard implicitly when hidden, and hides it only if it was not shown
            // explicitly.
            inputManager?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }

        /**
         * Takes the focus off the view and hides the keyboard it had opened.
         */
        @JvmStatic
        fun clearFocus(view: View?) {
            // Focus is cleared first, then the keyboard is hidden using the same view's window
            // token.
            view?.clearFocus()
            hideKeyboard(view)
        }

        /**
         * Makes the view take every touch, so neither it nor the views behind it react.
         */
        @JvmStatic
        fun blockTouch(view: View?) {
            // The listener consumes each event before the view's onTouchEvent runs, so click
            // listeners set on the view no longer fire.
            view?.setOnTouchListener { _, _ -> true }
        }

        /** Pads the bottom of the content view by the height hidden below the visible window frame (e.g. by the keyboard). */
        private fun adjustContentPadding(keyboardUtils: KeyboardUtils) {
            val r = Rect()
            keyboardUtils.decorView.getWindowVisibleDisplayFrame(r)

            val screenHeight = keyboardUtils.decorView.context.resources.displayMetrics.heightPixels
            // The screen height below the visible frame, e.g. a 2000 px screen with the frame
            // bottom at 1200 gives 800 px of padding.
            val keypadHeight = screenHeight - r.bottom

            if (keypadHeight != 0) {
                // Padding is only touched when it differs, since this runs on every global layout
                // pass.
                if (keyboardUtils.contentView.paddingBottom != keypadHeight) {
                    // Left, top and right padding are always reset to 0.
                    keyboardUtils.contentView.setPadding(0, 0, 0, keypadHeight)
                }
            } else {
                // The frame reaches the screen bottom again, so padding left from an earlier pass
                // is removed.
                if (keyboardUtils.contentView.paddingBottom != 0) {
                    keyboardUtils.contentView.setPadding(0, 0, 0, 0)
                }
            }
        }
    }

    /**
     * Both views are fixed at construction, and the listener reads them on every layout pass.
     */
    private val contentView: View
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private val decorView: View

    /**
     * decorView comes from the activity's window, so the activity must have a window when this is
     * built.
     */
    constructor(act: Activity, contentView: View) {
        this.contentView = contentView
        this.decorView = act.window.decorView
        // The listener holds this instance until detach() removes it.
        this.layoutListener = ViewTreeObserver.OnGlobalLayoutListener { adjustContentPadding(this) }

        // Listening starts here; detach() stops it and attach() registers the same listener again.
        decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun detach() {
        // Stops the updates; padding already applied stays in place.
        this.decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    fun attach() {
        // Meant to follow detach. Padding updates resume on the next layout pass.
        decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }
}
