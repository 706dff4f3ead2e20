/*
 * Holds one travel-time answer in mutable fields that stay null or 0 until set. isResponseOkay
 * accepts a status of "OK" in any letter case, or exactly "1". A null status is not okay, because
 * equals with ignoreCase on null returns false.
 */
package com.aldevex.commute.models

import com.aldevex.models.BaseModel
import com.aldevex.search.CoordinateRegionPolygon

/**
 * A GalmeVia answer: either a travel time polygon (status, origin, mode, precision, time, geometry
 * type and polygons) or the travel time in minutes of a route.
 */
class GalmeViaResult : BaseModel() {
    var status: String? = null
    var origin: String? = null
    var mode: String? = null
    var precision: Int = 0
    var time: Int = 0
    var type: String? = null
    var coordinates: List<CoordinateRegionPolygon>? = null
    var travelTime: Int = 0

    /**
     * GalmeVia answers "OK" (or 1) in status when the polygon could be computed.
     */
    fun isResponseOkay(): Boolean {
        return "OK".equals(status, ignoreCase = true) || status == "1"
    }
}
