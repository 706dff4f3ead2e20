/*
 * Posts a SuccessState wrapping onMain on "contact_detail", with the progress bar element that the
 * start call also uses.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.LiveDataScope
import com.aldevex.util.loading.LoadingUIElement
import state.SuccessState

/**
 * Publishes the argument as the success state for the shared "contact_detail" key.
 */
internal fun ContactDetailViewModel.networkContactLoaded(onMain: LiveDataScope<*>) {
    eventBus.setState("contact_detail", SuccessState(onMain), LoadingUIElement.PROGRESS_BAR)
}
