/*
 * Handles an update-contact mutation response. If updateContact is missing, it only clears the
 * loading flag. Otherwise it passes the contact detail, sync result and response errors to
 * checkResult.
 */
package com.aldevex.contacts.vm

import com.apollographql.apollo3.api.ApolloResponse
import com.aldevex.UpdateContactForMatrixMutation
import kotlinx.coroutines.CoroutineScope
import state.LoadingFlagStatus

internal class UpdateMlsOnMainSuccess(
    private val scope: CoroutineScope,
    private val response: ApolloResponse<UpdateContactForMatrixMutation.Data>,
    private val viewModel: ContactDetailViewModel,
) {
    fun invokeSuspend() {
        val updateContact = response.data?.updateContact
        // Null data and a null updateContact both come here, and the only effect is posting
        // LoadingFlagStatus(false) on update_contact.
        if (updateContact == null) {
            viewModel.eventBus.post("update_contact", LoadingFlagStatus(false))
        } else {
            val agentContactDetail = updateContact.contact?.agentContactDetail
            val syncResult = updateContact.syncResult?.contactSyncResult
            viewModel.checkResult(agentContactDetail, syncResult, response.errors)
        }
    }
}
