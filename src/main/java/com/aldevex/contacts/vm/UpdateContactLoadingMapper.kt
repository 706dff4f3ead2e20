/*
 * Pulls the update_contact loading event from the status map, the same key createMlsContactOnMain
 * posts to.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import com.aldevex.util.loading.LoadingStatusMap
import event.Event
import state.LoadingStatus

private class UpdateContactLoadingMapper : Function<LoadingStatusMap, Event<LoadingStatus>?> {
    /**
     * A missing key yields null.
     */
    override fun apply(input: LoadingStatusMap): Event<LoadingStatus>? = input["update_contact"] as Event<LoadingStatus>?
}
