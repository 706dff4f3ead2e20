/*
 * A one-line view model extension that marks a contact update as in progress.
 */
package com.aldevex.contacts.vm

import state.LoadingFlagStatus

internal fun ContactDetailViewModel.updateMlsIresStarted() {
    // Raises the loading flag on "update_contact" before the Ires update.
    eventBus.post("update_contact", LoadingFlagStatus(true))
}
