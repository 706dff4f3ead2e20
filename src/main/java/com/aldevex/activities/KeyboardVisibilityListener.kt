/*
 * Hides the activity's bottom navigation while the soft keyboard is shown and restores it once the
 * keyboard is hidden. It acts only when a global layout pass finds that the keyboard state has
 * changed.
 */
package com.aldevex.activities

import android.view.View
import android.view.ViewTreeObserver
import com.aldevex.util.ktx.isKeyboardVisible
import logging.Logger

internal class KeyboardVisibilityListener(val activity: MapActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Seeded at construction, so the first layout pass acts only if the state differs from that
     * moment.
     */
    private var wasKeyboardShown = activity.isKeyboardVisible()

    override fun onGlobalLayout() {
        val isKeyboardShown = activity.isKeyboardVisible()
        if (isKeyboardShown == wasKeyboardShown) {
            return
        }
        if (isKeyboardShown) {
            Logger.log("keyboard shown")
        } else {
            Logger.log("keyboard hidden")
        }
        if (isKeyboardShown) {
            activity.binding.bottomNavigation?.visibility = View.GONE
        } else {
            activity.binding.bottomNavigation?.visibility = View.VISIBLE
        }
        wasKeyboardShown = isKeyboardShown
    }
}
