/*
 * A view model extension that signals on the event bus that an update has begun.
 */
package com.aldevex.contacts.vm

import state.LoadingFlagStatus

internal fun ContactDetailViewModel.updateMlsStarted() {
    // Raises the loading flag before the update; every result path posts again on this channel.
    eventBus.post("update_contact", LoadingFlagStatus(true))
}
