/*
 * Extension functions on ContactDetailViewModel that handle the response of each contact-creating
 * mutation. Each handler takes the merged contact detail, plus a sync result where the response
 * has one, and hands them with the response errors to checkResult. When data or createContact is
 * missing, it instead posts a false loading flag under "update_contact".
 * reportContactUpdateSucceeded posts a true flag on that same key.
 */
package com.aldevex.contacts.vm

import state.LoadingFlagStatus
import com.apollographql.apollo3.api.ApolloResponse
import com.aldevex.CreateContactForIresMutation
import com.aldevex.CreateContactForParagonMutation
import com.aldevex.CreateContactMutation

internal fun ContactDetailViewModel.reportContactUpdateSucceeded() {
    eventBus.post("update_contact",
        LoadingFlagStatus(true)
    )
}

internal fun ContactDetailViewModel.applyHsContactResult(response: ApolloResponse<CreateContactMutation.Data>) {
    val data = response.data
    val handled = if (data != null) {
        val inner = data.createContact
        if (inner != null) {
            val mergedAgentContactDetail = inner.contact?.agentContactDetail
            // This mutation's response carries no sync result, so null is passed in its place.
            checkResult(mergedAgentContactDetail, null, response.errors)
            true
        } else {
            false
        }
    } else {
        false
    }
    // The nested checks leave handled true only when both data and createContact are present.
    if (!handled) {
        eventBus.post("update_contact",
            LoadingFlagStatus(false)
        )
    }
}

internal fun ContactDetailViewModel.applyParagonContactResult(response: ApolloResponse<CreateContactForParagonMutation.Data>) {
    val inner = response.data?.createContact
    if (inner != null) {
        val mergedAgentContactDetail = inner.contact?.agentContactDetail
        val contactSyncResult = inner.syncResult?.contactSyncResult
        checkResult(mergedAgentContactDetail, contactSyncResult, response.errors)
    } else {
        eventBus.post("update_contact",
            LoadingFlagStatus(false)
        )
    }
}

internal fun ContactDetailViewModel.applyIresContactResult(response: ApolloResponse<CreateContactForIresMutation.Data>) {
    val inner = response.data?.createContact
    if (inner != null) {
        val mergedAgentContactDetail = inner.contact?.agentContactDetail
        val contactSyncResult = inner.syncResult?.contactSyncResult
        checkResult(mergedAgentContactDetail, contactSyncResult, response.errors)
    } else {
        eventBus.post("update_contact",
            LoadingFlagStatus(false)
        )
    }
}
