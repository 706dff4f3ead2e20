package com.aldevex.events

import com.aldevex.commute.models.CommuteTime

/**
 * Asks the map to draw ([State.Apply]) or remove ([State.Clear]) the polygons of the given commute
 * times; a null [state] only refreshes the map's commute refresh button. [shouldZoomToRegion] is
 * set the first time a time is applied, so the map moves to show it once.
 */
class CommuteTimeEvent(
    val state: State?,
    private val zoomToRegion: Boolean,
    vararg commuteTimes: CommuteTime?
) {
    enum class State { Apply, Clear }

    val commuteTimes: Array<out CommuteTime?> = commuteTimes

    fun shouldZoomToRegion(): Boolean = zoomToRegion
}
