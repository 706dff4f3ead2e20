package com.aldevex.commute

import com.aldevex.commute.models.CommuteTime
import com.aldevex.search.CoordinateRegionPolygon

/**
 * Callbacks for a failed polygon request of a commute time and for polygons computed for it.
 */
interface CommutePolygonListener {

    fun onRequestFailed(commuteTime: CommuteTime)

    fun onPolygonsReceived(commuteTime: CommuteTime, polygons: List<CoordinateRegionPolygon>)
}
