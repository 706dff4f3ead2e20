package com.aldevex.activityfeed.vm

import android.app.Application
import app.brand.BrandConfig
import com.aldevex.BaseApplication
import com.aldevex.viewmodel.NetworkAwareViewModel
import com.apollographql.apollo3.ApolloClient

/**
 * The activity feed screen's view model. Whether the feed is on at all comes from the brand
 * setting mraEnableActivityFeed; the feed counts as new until it has been opened once.
 */
class ActivityFeedViewModel(application: Application) : NetworkAwareViewModel(application) {

    /** The GraphQL client; ActivityFeedViewModelUpdater sets it from outside. */
    @JvmField
    var client: ApolloClient? = null

    /** The event the first page of the feed is loaded around, e.g. the one a notification opened. */
    data class LoadInfo(val eventId: String?)

    /** A request to open a contact's details from a feed event. */
    data class ContactDetail(val feedEventId: String?, val agentId: String?, val agentName: String?)

    /** A request to share a listing from a feed event. */
    data class ShareRequest(val listingId: String?, val listingType: String?, val shareSource: String?)

    companion object {
        @JvmStatic
        fun isEnabled(): Boolean {
            return BrandConfig.getInstance().getBoolean("mraEnableActivityFeed")
        }

        /**
         * True until the feed has been launched once (the count ActivityFeedNotificationUtil keeps
         * under "feed_launched_count").
         */
        @JvmStatic
        fun isNew(): Boolean {
            return BaseApplication.sharedPrefsValue.getInt("feed_launched_count", 0) == 0
        }
    }
}
