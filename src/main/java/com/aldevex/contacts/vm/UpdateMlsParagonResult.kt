/*
 * Routes a Paragon contact update response: when updateContact is present, its contact detail, its
 * sync result and the GraphQL errors all go to checkResult.
 */
package com.aldevex.contacts.vm

import com.apollographql.apollo3.api.ApolloResponse
import com.aldevex.UpdateContactForParagonMutation
import state.LoadingFlagStatus

internal fun ContactDetailViewModel.updateMlsParagonResult(response: ApolloResponse<UpdateContactForParagonMutation.Data>) {

    response.data?.updateContact?.let { updateContactForParagon ->
        checkResult(
            updateContactForParagon.contact?.agentContactDetail,
            updateContactForParagon.syncResult?.contactSyncResult,
            response.errors
        )
    } ?: run {
        // Missing data or updateContact only turns the loading flag off on update_contact, with no
        // error posted.
        eventBus.post("update_contact", LoadingFlagStatus(false))
    }
}
