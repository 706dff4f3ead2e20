/*
 * Reads the update_contact loading event from the loading status map; a key with no entry gives
 * null.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import com.aldevex.util.loading.LoadingStatusMap
import event.Event
import state.LoadingStatus

private class UpdateContactStatusMapper : Function<LoadingStatusMap, Event<LoadingStatus>?> {
    override fun apply(input: LoadingStatusMap): Event<LoadingStatus>? {
        return input["update_contact"] as Event<LoadingStatus>?
    }
}
