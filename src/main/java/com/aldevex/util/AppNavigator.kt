/*
 * Builds FilterCriteria objects for lists of properties or for a saved search, then starts screens
 * from a Fragment with them. The map-opening methods put the criteria under the "filter_criteria"
 * extra and start the class returned by MapProvider.getMainActivityClass(). openListingByMls works
 * differently: it runs an asynchronous search through a MapSearchController. When the first result
 * arrives, it records analytics events and opens ListingDetailsActivity for that listing.
 */
package com.aldevex.util

import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.maps.MapProvider
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeAnnotationSearchCallback
import com.aldevex.search.MapSearchController
import dev.jaldalix.ktx.addAll
import logging.Logger

object AppNavigator {

    /**
     * Starts from removeAllFields() on a new FilterCriteria, then sets the title, turns map search
     * mode off and adds the given ids. searchResultsSize is the property UID count when that list
     * is given, else the MLS number count, else 0. For example, two UIDs and five MLS numbers give
     * 2.
     */
    @JvmStatic
    fun buildCriteria(
        title: String?,
        propertyUids: List<String>? = null,
        mlsNumbers: List<String>? = null
    ): FilterCriteria {
        return FilterCriteria().apply {
            removeAllFields()
            // A null title leaves searchCategory and searchTitle as removeAllFields left them.
            title?.let {
                searchCategory = title
                searchTitle = it
            }
            mapSearchMode = false
            propertyUids?.let { addAll(this.propertyUids, it) }
            mlsNumbers?.let { addAll(this.mlsNumbers, it) }
            setBooleanValue("all_with_search", true)
            searchResultsSize = if (propertyUids != null) {
                propertyUids.size
            } else if (mlsNumbers != null) {
                mlsNumbers.size
            } else 0
        }
    }

    /**
     * Uses the same setup as buildCriteria, but selects results by savedSearchId instead of an id
     * list, and does not set searchResultsSize.
     */
    @JvmStatic
    fun buildSavedSearchCriteria(title: String?, savedSearchId: String): FilterCriteria {
        return FilterCriteria().apply {
            removeAllFields()
            title?.let {
                searchCategory = it
                searchTitle = it
            }
            mapSearchMode = false
            this.savedSearchId = savedSearchId
            setBooleanValue("all_with_search", true)
        }
    }

    @JvmStatic
    fun openMapWithCriteria(fragment: Fragment, criteria: FilterCriteria) {
        val intent = Intent(fragment.context, MapProvider.getMainActivityClass())
        intent.putExtra("filter_criteria", criteria)
        fragment.startActivity(intent)
    }

    /**
     * When both lists are null or empty, shows a short toast and starts nothing. Otherwise it also
     * passes mapShowing as an extra, which openMapWithCriteria does not.
     */
    @JvmStatic
    fun showPropertiesOnMap(fragment: Fragment, propertyUids: List<String>? = null, mlsNumbers: List<String>? = null, title: String?, mapShowing: Boolean = true) {
        if (propertyUids.isNullOrEmpty() && mlsNumbers.isNullOrEmpty()) {
            Toast.makeText(fragment.context, fragment.getString(R.string.no_properties_match), Toast.LENGTH_SHORT).show()
        } else {
            val criteria = buildCriteria(title, propertyUids, mlsNumbers)
            val intent = Intent(fragment.context, MapProvider.getMainActivityClass())
            intent.putExtra("filter_criteria", criteria)
            intent.putExtra("mapShowing", mapShowing)
            fragment.startActivity(intent)
        }
    }

    @JvmStatic
    fun openSavedSearchOnMap(fragment: Fragment, savedSearchId: String, title: String?) {
        val criteria = buildSavedSearchCriteria(title, savedSearchId)
        val intent = Intent(fragment.context, MapProvider.getMainActivityClass())
        intent.putExtra("filter_criteria", criteria)
        fragment.startActivity(intent)
    }

    @JvmStatic
    fun openListingByMls(
        fragment: Fragment,
        mlsNumber: String,
        mlsId: Int,
        hsAnalyticSourceLabel: String,
        segmentSourceValue: String,
        feedEventId: String?
    ) {
        // Each call creates a new controller. Its listener is an anonymous callback that captures
        // the fragment and the analytics values.
        val controller = MapSearchController.createInstance()
        controller.listener = object : HomeAnnotationSearchCallback {
            override fun onStarted(criteria: FilterCriteria?) {
                controller.listener = null
            }

            // Only the first annotation is used. An empty list opens nothing but still clears the
            // listener.
            override fun onLoaded(filterCriteria: FilterCriteria, propertyList: List<HomeAnnotation>, i1: Int) {
                val annotation = propertyList.firstOrNull()
                if (annotation != null) {
                    val properties = mutableMapOf<String, String>()
                    feedEventId?.let { properties["feed_event_id"] = it }

                    HsAnalytics.trackEventInternal(
                        AnalyticEvent.LDP___OPEN_LDP,
                        hsAnalyticSourceLabel,
                        "ViewListingDetails",
                        properties,
                        annotation
                    )
                    // "source" is added after the internal event is tracked, so only the Segment
                    // event carries it. feed_event_id goes to both events when it is given.
                    properties["source"] = segmentSourceValue
                    HsAnalytics.trackSegmentEvent(AnalyticsEvent.withListingProperties(
                        "Connect LDP Opened", annotation, properties))

                    val detailsIntent = Intent(fragment.context, ListingDetailsActivity::class.java)
                    detailsIntent.putExtra("com.aldevex.ANNOTATION", annotation)
                    fragment.startActivity(detailsIntent)
                }
                // Drops the callback once a result has been handled.
                controller.listener = null
            }

            override fun processAnnotations(
                filterCriteria: FilterCriteria,
                propertyList: List<HomeAnnotation>,
                totalAvailable: Int
            ): List<HomeAnnotation> {
                // Passes the results through unchanged.
                return propertyList
            }

            override fun onFailed(criteria: FilterCriteria?, e: Exception) {
                // A failure is only logged; the user sees no message.
                Logger.error(e, "Error during property search for mls property number $mlsNumber")
                controller.listener = null
            }
        }

        // with the controller setup search for the listing by mls
        val criteria = buildCriteria("", null, listOf(mlsNumber)).apply {
            // The search carries one MLS number, so searchResultsSize is 1, with mlsId set on top.
            this.mlsId = mlsId
        }
        controller.searchCriteria(criteria)
    }
}
