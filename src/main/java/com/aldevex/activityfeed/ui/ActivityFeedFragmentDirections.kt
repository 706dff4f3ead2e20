/*
 * Builds the NavDirections that the feed fragment passes to navigation. Each one pairs a graph
 * action id with a Bundle whose keys (url, contactId, name, vmKey, shareAppSource) must match the
 * argument names the destinations read. The concrete direction classes are private and the outer
 * class cannot be instantiated, so callers can only use the companion's factory methods.
 */
package com.aldevex.activityfeed.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.aldevex.R

/**
 * Navigation actions from ActivityFeedFragment: the web application screen, a contact's details,
 * the contacts list and the share-this-app dialog.
 */
class ActivityFeedFragmentDirections private constructor() {
    /**
     * Because this is a data class, two directions with the same url compare equal.
     */
    private data class ActionActivityFeedFragmentToWebAppFragment(val url: String) : NavDirections {
        override val actionId: Int = R.id.action_activityFeedFragment_to_webAppFragment

        override val arguments: Bundle
            get() {
                // The bundle is rebuilt on every read of arguments, so each navigation gets a
                // fresh one. WebAppFragmentArgs.fromBundle reads this url key back.
                val result = Bundle()
                result.putString("url", url)
                return result
            }
    }

    private data class ActionActivityFeedFragmentToContactDetail(
        val contactId: String?,
        val name: String?,
        val vmKey: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_activityFeedFragment_to_contactDetail

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // contactId and name may be null and are still put, so the destination finds the
                // keys present with null values. vmKey is always non-null.
                result.putString("contactId", contactId)
                result.putString("name", name)
                result.putString("vmKey", vmKey)
                return result
            }
    }

    private data class ActionActivityFeedFragmentToChatShareAppDesc(val shareAppSource: String?) : NavDirections {
        override val actionId: Int = R.id.action_activityFeedFragment_to_chatShareAppDesc

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("shareAppSource", shareAppSource)
                return result
            }
    }

    companion object {
        fun actionActivityFeedFragmentToWebAppFragment(url: String): NavDirections =
            ActionActivityFeedFragmentToWebAppFragment(url)

        fun actionActivityFeedFragmentToContactDetail(contactId: String?, name: String?, vmKey: String): NavDirections =
            ActionActivityFeedFragmentToContactDetail(contactId, name, vmKey)

        /**
         * The contacts screen takes no arguments, so the stock ActionOnlyNavDirections, whose
         * arguments are an empty bundle, is enough.
         */
        fun actionActivityFeedFragmentToContactsActivity(): NavDirections =
            ActionOnlyNavDirections(R.id.action_activityFeedFragment_to_contactsActivity)

        fun actionActivityFeedFragmentToChatShareAppDesc(shareAppSource: String?): NavDirections =
            ActionActivityFeedFragmentToChatShareAppDesc(shareAppSource)
    }
}
