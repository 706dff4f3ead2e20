/*
 * Loads the listings behind a contact's saved search and shows them on the map, reporting progress
 * on the fragment view model's event bus under the contact_saved_search key. MLS authentication is
 * checked first. Then a loading flag is posted and the query runs. The flag is cleared just before
 * the map opens. Event bus posts and navigation are switched to the Main dispatcher. Any exception
 * posts an ErrorState instead and is logged.
 */
package com.aldevex.contacts.ui

import android.content.Context
import app.agent.AgentContactDetail
import state.ErrorState
import state.LoadingFlagStatus
import com.aldevex.MatrixContactSavedSearchByIDQuery
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.util.AppNavigator
import com.aldevex.util.loading.UserMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

internal suspend fun saveSavedSearch(
    fragment: ContactDetailFragment,
    contact: AgentContactDetail,
    savedSearch: AgentContactDetail.SavedSearch
) {
    try {
        // A fragment with no context makes the function return without posting anything.
        val context: Context = fragment.context ?: return

        val authed = MlsAuthenticationUtil.checkMLSAuthentication(context, fragment.childFragmentManager)
        // Failed authentication returns silently, before any loading flag is posted.
        if (!authed) {
            return
        }

        withContext(Dispatchers.Main) {
            fragment.viewModel.eventBus.post(
                "contact_saved_search",
                LoadingFlagStatus(true)
            )
        }

        // Any missing field throws without running the query, so the loading flag gives way to
        // the error state below.
        val query = MatrixContactSavedSearchByIDQuery(
            contactId = checkNotNull(contact.id),
            sourceType = checkNotNull(savedSearch.sourceType),
            refId = checkNotNull(savedSearch.refId),
            matrixUsername = checkNotNull(fragment.viewModel.credentials.username),
            matrixPassword = checkNotNull(fragment.viewModel.credentials.password)
        )
        val result = fragment.client.query(query).execute()

        // Null data, a null list or null entries give fewer uids or an empty list, so the map
        // still opens.
        val listingUids =
            result.data?.contactSavedSearch?.list?.mapNotNull { it?.uid }

        withContext(Dispatchers.Main) {

            fragment.viewModel.eventBus.post(
                "contact_saved_search",
                LoadingFlagStatus(false)
            )

            AppNavigator.showPropertiesOnMap(
                fragment,
                listingUids.orEmpty(),
                title = fragment.viewModel.getContactTitle() + "'s " + savedSearch.name
            )
        }

    } catch (e: Exception) {
        // This error state replaces a loading flag that was already posted; a failure before that
        // point, such as in the auth check, posts it too.
        withContext(Dispatchers.Main) {
            fragment.viewModel.eventBus.post(
                "contact_saved_search",
                ErrorState(e, UserMessage.defaultError)
            )
        }
        Logger.e(e)
    }
}
