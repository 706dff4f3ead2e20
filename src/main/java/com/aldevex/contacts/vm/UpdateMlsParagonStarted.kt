/*
 * An extension on the contact detail view model that marks an update as in progress.
 */
package com.aldevex.contacts.vm

import state.LoadingFlagStatus

internal fun ContactDetailViewModel.updateMlsParagonStarted() {
    // Raises the loading flag on "update_contact" before the Paragon update.
    eventBus.post("update_contact", LoadingFlagStatus(true))
}
