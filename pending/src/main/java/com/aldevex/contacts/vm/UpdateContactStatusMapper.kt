package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import com.aldevex.util.loading.LoadingStatusMap
import event.Event

private class UpdateContactStatusMapper : Function<LoadingStatusMap, Event?> {
    override fun apply(input: LoadingStatusMap): Event? {
        // The cast allows null when no "update_contact" entry is present.
        return input["update_contact"] as Event?
    }
}
