/*
 * Defines the closed set of actions a feed entry can carry, as serializable variants that
 * kotlinx.serialization encodes polymorphically, writing each variant's SerialName as the type
 * discriminator and choosing the subclass from it on decode. Every payload property defaults to
 * null, so input missing a field still decodes.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
sealed class FeedAction {
    @Serializable
    @SerialName("viewListing")
    data class ViewListing(
        val listing: FeedListing? = null,
        val contact: FeedContact? = null,
    ) : FeedAction()

    @Serializable
    @SerialName("viewListingsList")
    data class ViewListings(
        val listingsList: FeedListingsList? = null,
    ) : FeedAction()

    @Serializable
    @SerialName("openContactDetail")
    data class OpenContactDetail(
        val contact: FeedContact? = null
    ) : FeedAction()

    @Serializable
    @SerialName("openWeb")
    data class OpenWeb(
        val url: String? = null
    ) : FeedAction()

    @Serializable
    @SerialName("group")
    data class Group(
        val events: List<FeedEvent>? = null
    ) : FeedAction() {

        /**
         * Transient keeps this flag out of encoded data, so a decoded Group always starts with it
         * false; being declared in the body, it is also left out of equals, hashCode and copy.
         */
        @Transient
        var expanded: Boolean = false
    }

    @Serializable
    @SerialName("openSavedSearch")
    data class OpenSavedSearch(
        val savedSearch: FeedSavedSearch? = null,
    ) : FeedAction()

    @Serializable
    @SerialName("openApplication")
    data class OpenApplication(
        val application: FeedApplication? = null,
    ) : FeedAction()

    @Serializable
    @SerialName("showEvent")
    data class ShowEvent(
        val eventID: String? = null,
    ) : FeedAction()
}
