/*
 * Serializable polygon response; every field defaults to null, so absent keys decode as null.
 */
package com.aldevex.commute.models

import kotlinx.serialization.Serializable

@Serializable
data class DriveTimePolygonResponse(
    private val status: String? = null,
    val points: List<Double>? = null,
    val message: String? = null
)
