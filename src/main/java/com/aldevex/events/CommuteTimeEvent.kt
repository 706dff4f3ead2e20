/*
 * An immutable event value. The vararg commute times are copied into a list at construction, so
 * callers may pass none, one or several, and null entries are kept as they are.
 */
package com.aldevex.events

import com.aldevex.commute.models.CommuteTime

/**
 * Posted on the event bus when commute times are to be drawn on (Apply) or taken off (Clear) the
 * map. A null state only tells that no commute time is dirty any more.
 */
class CommuteTimeEvent(
        val state: State?,
        private val zoomToRegion: Boolean,
        vararg commuteTimes: CommuteTime?) {

    enum class State {
        Apply,
        Clear
    }

    val commuteTimes: List<CommuteTime?> = commuteTimes.toList()

    fun shouldZoomToRegion(): Boolean {
        return zoomToRegion
    }
}
