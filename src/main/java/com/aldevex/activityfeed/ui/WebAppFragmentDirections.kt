/*
 * Wraps the window-creation Message in NavDirections, so that navigating to the bottom sheet
 * carries it as the Parcelable argument under the key message.
 */
package com.aldevex.activityfeed.ui

import android.os.Bundle
import android.os.Message
import androidx.navigation.NavDirections
import com.aldevex.R

/**
 * Navigation actions from WebAppFragment: a window the web page opens is shown in a bottom sheet,
 * which gets the WebView's window message.
 */
class WebAppFragmentDirections private constructor() {
    private data class ActionWebAppFragmentToWebBottomSheetFragment(val message: Message) : NavDirections {
        override val actionId: Int = R.id.action_webAppFragment_to_webBottomSheetFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The key must match the one WebBottomSheetFragment reads back with getParcelable,
                // because the sheet finds the WebView transport in this message's obj.
                result.putParcelable("message", message)
                return result
            }
    }

    companion object {
        fun actionWebAppFragmentToWebBottomSheetFragment(message: Message): NavDirections =
            ActionWebAppFragmentToWebBottomSheetFragment(message)
    }
}
