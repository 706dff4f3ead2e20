/*
 * Handles a finished contact update: a present updateContact result goes to checkResult with a
 * null sync result and the response errors.
 */
package com.aldevex.contacts.vm

import com.apollographql.apollo3.api.ApolloResponse
import com.aldevex.UpdateContactMutation
import state.LoadingFlagStatus

internal fun ContactDetailViewModel.updateHsContactSuccess(response: ApolloResponse<UpdateContactMutation.Data>) {
    response.data?.updateContact?.let { updateContact ->
        checkResult(updateContact.contact?.agentContactDetail, null, response.errors)
    } ?: run {
        // With no data or no updateContact, loading is simply switched off on update_contact.
        eventBus.post("update_contact", LoadingFlagStatus(false))
    }
}
