/*
 * Posts LoadingFlagStatus(true) on "contact_detail" tied to the progress bar, starting the load
 * that the other calls end.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.LiveDataScope
import com.aldevex.util.loading.LoadingUIElement
import state.LoadingFlagStatus

/**
 * Flags "contact_detail" as loading; the key must match the success and error calls.
 */
internal fun ContactDetailViewModel.networkContactStarted(onMain: LiveDataScope<*>) {
    eventBus.setState("contact_detail", LoadingFlagStatus(true), LoadingUIElement.PROGRESS_BAR)
}
