/*
 * Receives the result of a region lookup started for a search criteria fragment. On success with
 * polygons, it copies the GeoJSON, polygons, query items and the item's title into the criteria,
 * clears the search button's loading state and runs the search. On error it shows a long toast and
 * clears the loading state. onComplete clears that state as well, so it is also cleared when a
 * success carries no polygons.
 */
package com.aldevex.fragments

import android.widget.Toast
import com.aldevex.FilterCriteria
import com.aldevex.apis.MraSearchItem
import com.aldevex.search.CoordinateRegionResponse
import dev.jaldalix.ktx.setAll
import logging.Logger
import regions.RegionLookup

class SearchResultCallback internal constructor(internal val criteria: FilterCriteria, internal val item: MraSearchItem, internal val fragment: SearchCriteriaFragment) : RegionLookup.RegionCallback {
    override fun onSuccess(response: CoordinateRegionResponse?) {
        // Only apply the result when polygon regions came back
        response?.polygons?.let { polygons ->
            criteria.geoJsonData = response.geoJsonString
            criteria.setMapPolygonRegions(polygons)
            // A missing list of query items is passed as an empty list, so setAll never receives
            // null.
            criteria.queryItems.setAll(response.queryItems ?: emptyList())
            criteria.setSearchTitle(item.searchTitle)
            if(fragment.searchButton != null) fragment.searchButton?.setIsLoading(false)
            fragment.performSearch()
        }
    }

    override fun onError(errorMessage: CharSequence) {
        // Any exception from showing the toast or resetting the button is logged rather than
        // propagated to the lookup.
        try {
            Toast.makeText(fragment.activity, errorMessage, Toast.LENGTH_LONG).show()
            if(fragment.searchButton != null) fragment.searchButton?.setIsLoading(false)
        } catch(ex: Exception) {
            Logger.e(ex)
        }
    }

    override fun onComplete() {
        fragment.searchButton?.setIsLoading(false)
    }
}
