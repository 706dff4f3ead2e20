package com.aldevex.contacts.vm

import androidx.lifecycle.y
import com.aldevex.util.loading.LoadingUIElement
import state.LoadingFlagStatus

/**
 * Flags "contact_detail" as loading; the key must match the success and error calls.
 */
internal fun ContactDetailViewModel.networkContactOnMain1(onMain: y) {
    loadingManager().setState("contact_detail", LoadingFlagStatus(true), LoadingUIElement.PROGRESS_BAR)
}
