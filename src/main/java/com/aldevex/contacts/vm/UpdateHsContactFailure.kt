/*
 * Posts an ErrorState carrying the default user message to update_contact when the contact update
 * fails.
 */
package com.aldevex.contacts.vm

import state.ErrorState
import com.aldevex.util.loading.UserMessage

internal fun ContactDetailViewModel.updateHsContactFailure(e: Exception) {
    eventBus.post("update_contact", ErrorState(e, UserMessage.defaultError))
}
