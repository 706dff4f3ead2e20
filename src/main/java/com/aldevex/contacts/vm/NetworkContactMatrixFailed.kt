/*
 * Posts an ErrorState with the default user message under "contact_detail"; unlike the start and
 * success calls, it names no UI element.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.LiveDataScope
import com.aldevex.util.loading.UserMessage
import state.ErrorState

/**
 * Shows UserMessage.defaultError for "contact_detail"; a differing key would leave the progress
 * bar up.
 */
internal fun ContactDetailViewModel.networkContactMatrixFailed(onMain: LiveDataScope<*>) {
    eventBus.setState("contact_detail", ErrorState(message = UserMessage.defaultError))
}
