/*
 * Holds an optional GeoJSON string, a list of region query items and a list of polygons, and
 * compares instances by value across all three.
 */
package com.aldevex.search

class CoordinateRegionResponse(
    val geoJsonString: String? = null,
    val queryItems: List<RegionQueryItem>? = null,
    val polygons: List<CoordinateRegionPolygon>? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoordinateRegionResponse) return false

        if (geoJsonString != other.geoJsonString) return false
        if (queryItems != other.queryItems) return false
        if (polygons != other.polygons) return false

        return true
    }

    /**
     * Combines the three field hashes with the multiplier 31, using 0 for null, so equal instances
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = geoJsonString?.hashCode() ?: 0
        result = 31 * result + (queryItems?.hashCode() ?: 0)
        result = 31 * result + (polygons?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CoordinateRegionResponse(geoJsonString=$geoJsonString, queryItems=$queryItems, polygons=$polygons)"
    }
}
