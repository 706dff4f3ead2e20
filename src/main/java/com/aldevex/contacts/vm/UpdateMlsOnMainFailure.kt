/*
 * Reports a failed contact update by posting an ErrorState on the view model's update_contact
 * channel, carrying the exception and the default user message.
 */
package com.aldevex.contacts.vm

import com.aldevex.util.loading.UserMessage
import kotlinx.coroutines.CoroutineScope
import state.ErrorState

internal class UpdateMlsOnMainFailure(
    private val scope: CoroutineScope,
    private val viewModel: ContactDetailViewModel,
    private val exception: Exception,
) {
    fun invokeSuspend() {
        viewModel.eventBus.post("update_contact", ErrorState(exception, UserMessage.defaultError))
    }
}
