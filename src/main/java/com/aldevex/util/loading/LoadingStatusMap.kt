package com.aldevex.util.loading

import event.Event
import state.LoadingFlagStatus
import state.LoadingStatus

class LoadingStatusMap(defaultLoadingUIElement: LoadingUIElement) : HashMap<String, Event<LoadingStatus>>() {
    var recentLoadingStatus: LoadingStatus = LoadingFlagStatus(false)
    var loadingUIElement: LoadingUIElement = defaultLoadingUIElement

    /**
     * True if any entry's unconsumed content is a LoadingFlagStatus with isLoading set;
     * peekContent reads without consuming the event.
     */
    val loading: Boolean
        get() {
            val events = this.entries.map { it.value }

            // short-circuit the loading value check if the map doesn't have any entries
            if (events.isEmpty()) {
                return false
            }

            events.forEach {
                // if the peek operation returns anything with a non-null loading
                // value and a true value, then the loading operations are underway
                val loadingValue = it.peekContent()
                if (loadingValue is LoadingFlagStatus && loadingValue.isLoading) {
                    return true
                }
            }

            return false
        }

    fun updateLoadingStatus(
        key: String,
        loadingStatus: LoadingStatus,
        loadingUIElement: LoadingUIElement? = null
    ) {
        // Each update replaces the earlier event for the same key, so one key contributes at most
        // one status.
        this[key] = Event(loadingStatus)
        // A null element keeps the current UI element rather than resetting to the default.
        loadingUIElement?.let { this.loadingUIElement = it }
        this.recentLoadingStatus = loadingStatus
    }
}
