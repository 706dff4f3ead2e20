/*
 * Publishes the default error state on "contact_detail", the same key that networkContactStarted
 * flags as loading.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.LiveDataScope
import com.aldevex.util.loading.UserMessage
import state.ErrorState

/**
 * Reports the default error on "contact_detail", the key shared by the other loading calls.
 */
internal fun ContactDetailViewModel.networkContactFailed(onMain: LiveDataScope<*>) {
    eventBus.setState("contact_detail", ErrorState(message = UserMessage.defaultError))
}
