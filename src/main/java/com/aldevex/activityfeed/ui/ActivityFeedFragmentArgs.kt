/*
 * Converts the feed fragment's single optional argument to and from a Bundle under the key
 * notificationJson. A missing key reads back as null.
 */
package com.aldevex.activityfeed.ui

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of ActivityFeedFragment: the JSON of the feed event a notification opened the feed at,
 * or null.
 */
data class ActivityFeedFragmentArgs(val notificationJson: String? = null) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        // A null value is stored as well, so fromBundle returns exactly the null it was given.
        result.putString("notificationJson", notificationJson)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ActivityFeedFragmentArgs {
            bundle.classLoader = ActivityFeedFragmentArgs::class.java.classLoader
            return ActivityFeedFragmentArgs(bundle.getString("notificationJson"))
        }
    }
}
