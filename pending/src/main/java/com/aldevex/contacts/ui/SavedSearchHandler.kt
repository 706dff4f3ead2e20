package com.aldevex.contacts.ui

import android.view.View
import app.agent.AgentContactDetail
import app.components.TextIconItem
import com.aldevex.util.AppNavigator

private class SavedSearchHandler(
    private val fragment: ContactDetailFragment,
    private val savedSearch: AgentContactDetail.SavedSearch2
) : (View, TextIconItem) -> Unit {

    override fun invoke(view: View, listing: TextIconItem) {
        // Without a refId the click does nothing.
        val refId = savedSearch.refId ?: return
        AppNavigator.showSavedSearch(fragment, refId, savedSearch.name)
    }
}
