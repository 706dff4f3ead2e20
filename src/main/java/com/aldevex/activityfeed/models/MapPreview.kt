/*
 * Serializes the preview's bounds, label and action. The GoogleMap and the initializing flag are
 * @Transient, so a decoded copy always starts with no map and with initializing true.
 */
package com.aldevex.activityfeed.models

import com.google.android.gms.maps.GoogleMap
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A small map of bounds with a label, and the action a tap runs. The map the preview is drawn on
 * and whether it is still waiting to be drawn are kept only in memory.
 */
@Serializable
data class MapPreview(
    val bounds: FeedMapBounds? = null,
    val label: String? = null,
    val action: FeedAction? = null,
) {
    @Transient
    var initializing: Boolean = true

    @Transient
    var map: GoogleMap? = null

    fun isMapSet(): Boolean {
        return map != null
    }

    @JvmName("setMapValue")
    fun setMap(map: GoogleMap?) {
        this.map = map
    }
}
