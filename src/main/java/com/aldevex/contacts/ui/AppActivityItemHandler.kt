/*
 * Click callback for a count row that opens the map with the saved listing's uids, titled after
 * the contact and the row's name.
 */
package com.aldevex.contacts.ui

import android.view.View
import app.agent.AgentContactDetail
import app.components.TextCountItem
import com.aldevex.util.AppNavigator

internal class AppActivityItemHandler(
        private val fragment: ContactDetailFragment,
        private val listing: AgentContactDetail.SavedListing?,
        private val name: String) : (View, TextCountItem) -> Unit {
    override operator fun invoke(view: View, textCountItem: TextCountItem) {
        // A null listing, null list or null entries give fewer or no uids rather than an error; a
        // contact title "Ann" and name "Saved Homes" give "Ann's saved homes".
        AppNavigator.showPropertiesOnMap(
                fragment,
                listing?.listings?.mapNotNull { it?.uid } ?: emptyList(),
                title = fragment.viewModel.getContactTitle() + "'s " + name.lowercase())
    }
}
