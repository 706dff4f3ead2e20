package com.aldevex.contacts.vm

import com.apollographql.apollo3.api.ApolloResponse
import com.aldevex.CreateContactForMatrixMutation
import state.LoadingFlagStatus

/**
 * Handles the response of creating an MLS contact on the main thread.
 */
internal fun createMlsContactOnMain(
    response: ApolloResponse<CreateContactForMatrixMutation.Data>,
    viewModel: ContactDetailViewModel
) {
    // A null createContact means nothing was created, so only the update loading state is ended
    // and no result is forwarded.
    val contact = response.data?.createContact
    if (contact != null) {
        val detail = contact.contact?.agentContactDetail
        val syncResult = contact.syncResult?.contactSyncResult
        // Detail or sync result may still be null here; response errors are passed along with
        // them.
        viewModel.checkResult(detail, syncResult, response.errors)
    } else {
        // Nothing was created, end the update loading state
        viewModel.eventBus.post("update_contact", LoadingFlagStatus(false))
    }
}
