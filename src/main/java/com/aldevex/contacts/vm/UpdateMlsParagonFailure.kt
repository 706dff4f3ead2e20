/*
 * Posts an ErrorState with the default user message to update_contact when the Paragon update
 * fails.
 */
package com.aldevex.contacts.vm

import state.ErrorState
import com.aldevex.util.loading.UserMessage

internal fun ContactDetailViewModel.updateMlsParagonFailure(e: Exception) {
    eventBus.post("update_contact", ErrorState(e, UserMessage.defaultError))
}
