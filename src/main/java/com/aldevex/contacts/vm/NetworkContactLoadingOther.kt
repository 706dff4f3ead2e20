package com.aldevex.contacts.vm

import androidx.lifecycle.LiveDataScope
import com.aldevex.util.loading.LoadingUIElement
import state.SuccessState

/**
 * Start showing a progress bar for loading a contact from the network.
 */
internal fun <T> ContactDetailViewModel.networkContactLoadingOther(scope: LiveDataScope<T>) =
    eventBus.startLoading(
        "contact_detail",
        SuccessState(scope), LoadingUIElement.PROGRESS_BAR
    )
