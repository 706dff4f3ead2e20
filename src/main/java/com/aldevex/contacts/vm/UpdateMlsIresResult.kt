/*
 * Routes an IRES contact update response: when updateContact is present, its contact detail, its
 * sync result and the GraphQL errors all go to checkResult.
 */
package com.aldevex.contacts.vm

import com.apollographql.apollo3.api.ApolloResponse
import com.aldevex.UpdateContactForIresMutation
import state.LoadingFlagStatus

internal fun ContactDetailViewModel.updateMlsIresResult(response: ApolloResponse<UpdateContactForIresMutation.Data>) {

    response.data?.updateContact?.let { updateContactForIres ->
        checkResult(
            updateContactForIres.contact?.agentContactDetail,
            updateContactForIres.syncResult?.contactSyncResult,
            response.errors
        )
    } ?: run {
        // Missing data or updateContact only clears the loading flag on update_contact.
        eventBus.post("update_contact", LoadingFlagStatus(false))
    }
}
