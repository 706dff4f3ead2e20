/*
 * Rebuilds the share-flow arguments from a navigation Bundle; fromBundle is the only way to create
 * them from a bundle, and it copies out the one string.
 */
package com.aldevex.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of ChatShareAppDescDialogFragment: where the share-this-app flow was opened from
 * ("shareAppSource", e.g. "activity_feed"), sent with the share analytics.
 */
class ShareAppDescArgs(val shareAppSource: String?) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ShareAppDescArgs {
            bundle.classLoader = ShareAppDescArgs::class.java.classLoader
            // A bundle without "shareAppSource" gives a null source.
            return ShareAppDescArgs(bundle.getString("shareAppSource"))
        }
    }
}
