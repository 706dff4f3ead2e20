package com.aldevex.commute.models

import kotlinx.serialization.Serializable

/**
 * The drive time between the two way points of a DriveTimeRouteRequest; on failure travelTime is
 * missing and message says why. Every field defaults to null, so a response missing
 * any key still decodes.
 */
@Serializable
data class DriveTimeRouteResponse(
    private val status: String? = null,
    val travelTime: Double? = null,
    val message: String? = null
)
