/*
 * Click callback for a saved search. MLS searches go through saveSavedSearch in a coroutine on the
 * IO dispatcher within the fragment's lifecycleScope. Other searches open directly on the map by
 * refId.
 */
package com.aldevex.contacts.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.agent.AgentContactDetail
import app.components.TextIconItem
import com.aldevex.util.AppNavigator
import app.contacts.isMls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*
 * Click handler that runs the saved search action for a contact in a background coroutine.
 * */
internal class SavedSearchHandler(
        val fragment: ContactDetailFragment,
        val contact: AgentContactDetail,
        val savedSearch: AgentContactDetail.SavedSearch) :
        (View, TextIconItem) -> Unit {
    override operator fun invoke(view: View, listing: TextIconItem) {
        if (savedSearch.isMls()) {
            // IO keeps the query off the main thread, and lifecycleScope cancels the work when the
            // fragment's lifecycle is destroyed.
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                saveSavedSearch(fragment, contact, savedSearch)
            }
            return
        }
        // A non-MLS search without a refId does nothing.
        val refId = savedSearch.refId ?: return
        AppNavigator.openSavedSearchOnMap(fragment, refId, savedSearch.name)
    }
}
