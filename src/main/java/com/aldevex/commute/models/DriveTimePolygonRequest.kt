/*
 * Serializable request body for a drive-time polygon, holding a center point, a duration and a
 * departure time.
 */
package com.aldevex.commute.models

import com.aldevex.commute.CommuteTimeManager
import kotlinx.serialization.Serializable

@Serializable
@Suppress("PropertyName")
data class DriveTimePolygonRequest(
    private val center: String, // formatted <latitude,longitude>
    private val duration: Int, // drive time
    private val departureTime: String,
)
{
    /**
     * Builds the center as "latitude,longitude" with no space, e.g. 40.7,-74.0.
     */
    constructor(commuteTime: CommuteTime): this (
        "${commuteTime.latitude},${commuteTime.longitude}",
        commuteTime.duration,
        CommuteTimeManager.formatTimeIso(commuteTime),
    )
}
