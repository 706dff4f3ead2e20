/*
 * Click callback that opens the properties map for a saved listing, titled from the contact title
 * plus the listing name.
 */
package com.aldevex.contacts.ui

import android.view.View
import app.agent.AgentContactDetail
import app.components.TextCountItem
import com.aldevex.util.AppNavigator

internal class ListingHandler(
    private val fragment: ContactDetailFragment,
    private val listing: AgentContactDetail.SavedListing
) : (View, TextCountItem) -> Unit {

    override fun invoke(view: View, textCountItem: TextCountItem) {
        // A null listings list gives null here, which orEmpty turns into an empty list; null
        // entries and null uids are dropped.
        val listingUids = listing.listings?.mapNotNull { it?.uid }

        AppNavigator.showPropertiesOnMap(
            fragment,
            listingUids.orEmpty(),
            title = fragment.viewModel.getContactTitle() + "'s "+ listing.name
        )

    }
}
