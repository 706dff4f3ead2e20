/*
 * Ends a failed contact load by posting an ErrorState with the default message; no
 * LoadingUIElement is passed, unlike the start call.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.LiveDataScope
import com.aldevex.util.loading.UserMessage
import state.ErrorState

/**
 * Sets the generic default error for "contact_detail", the key shared with the success state.
 */
internal fun ContactDetailViewModel.networkContactIresFailed(onMain: LiveDataScope<*>) {
    eventBus.setState("contact_detail", ErrorState(message = UserMessage.defaultError))
}
