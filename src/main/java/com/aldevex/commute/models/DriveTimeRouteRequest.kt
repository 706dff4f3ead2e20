/*
 * Serializable request body for a drive-time route from a commute location to a coordinate, sent
 * under the keys wp1 and wp2 with a departure time.
 */
package com.aldevex.commute.models

import com.aldevex.commute.CommuteTimeManager
import com.aldevex.search.Coordinate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Suppress("PropertyName")
data class DriveTimeRouteRequest(
    @SerialName("wp1") private val wayPoint1: String, // commute time location <latitude,longitude>
    @SerialName("wp2") private val wayPoint2: String, // coordinate <latitude,longitude>
    private val departureTime: String,
)
{
    /**
     * Argument order sets the direction: the commute location fills wp1 and the Coordinate fills
     * wp2, both comma-joined.
     */
    constructor(commuteTime: CommuteTime, coordinate: Coordinate): this(
        "${commuteTime.latitude},${commuteTime.longitude}",
        "${coordinate.latitude},${coordinate.longitude}",
        CommuteTimeManager.formatTimeIso(commuteTime),
    )
}
