/*
 * Turns a failed contact load into an ErrorState with the default message on "contact_detail",
 * passing no UI element.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.LiveDataScope
import com.aldevex.util.loading.UserMessage
import state.ErrorState

/**
 * Reports the default user error under "contact_detail", the key the loading flag uses.
 */
internal fun ContactDetailViewModel.networkContactParagonFailed(onMain: LiveDataScope<*>) {
    eventBus.setState("contact_detail", ErrorState(message = UserMessage.defaultError))
}
