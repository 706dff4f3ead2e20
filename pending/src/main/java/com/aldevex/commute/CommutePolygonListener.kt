package com.aldevex.commute

import com.aldevex.commute.models.CommuteTime
import com.aldevex.search.CoordinateRegionPolygon

/**
 * Callbacks for edits to a commute time and for polygons computed for it.
 */
interface CommutePolygonListener {

    fun onCommuteTimeChanged(commuteTime: CommuteTime)

    fun onPolygonsChanged(commuteTime: CommuteTime, polygons: List<CoordinateRegionPolygon>)
}
