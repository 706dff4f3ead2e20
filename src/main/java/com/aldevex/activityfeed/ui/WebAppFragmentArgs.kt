/*
 * Reads and writes WebAppFragment's required url argument, the same key that the web app action in
 * ActivityFeedFragmentDirections fills.
 */
package com.aldevex.activityfeed.ui

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of WebAppFragment: the URL of the web application it opens.
 */
data class WebAppFragmentArgs(val url: String) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("url", url)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebAppFragmentArgs {
            bundle.classLoader = WebAppFragmentArgs::class.java.classLoader
            // A bundle without url, or with a null url, fails at once with
            // IllegalArgumentException instead of producing args with no URL.
            val url = bundle.getString("url")
                ?: throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            return WebAppFragmentArgs(url)
        }
    }
}
