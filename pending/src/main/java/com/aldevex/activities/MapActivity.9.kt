package com.aldevex.activities

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.brand.BrandConfig
import app.agent2.HomeAnnotationCache
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.exceptions.PermissionDeniedException
import com.aldevex.fragments.MraMapFragment
import com.aldevex.search.Coordinate
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeAnnotationSearchCallback
import com.aldevex.search.HomeOptions
import com.aldevex.search.MapSearchController
import com.aldevex.search.PropertyField
import com.aldevex.search.SortField
import com.aldevex.util.AnnotationSorter
import com.aldevex.util.LocationHelper
import com.aldevex.util.NetworkUtils
import com.aldevex.util.ktx.getContentView
import com.aldevex.widgets.NavigationBar
import com.aldevex.widgets.StatusBarView
import app.listings.FavoriteManager
import app.listings.HiddenListingManager
import logging.Logger
import mapballoon.PropertyBalloonRenderer

open class MapActivity : CustomTabsActivity(), HomeAnnotationSearchCallback, MraMapFragment.MapListener,
    NavigationBar.NavigationBarListener {
    private var annotationViewFactory: PropertyBalloonRenderer? = null

    private var connectivityReceiver: BroadcastReceiver? = null
    private var hasLocationPermission: Boolean = false
    private var mapLocationInitialized = false
    private var optionsMenu: Menu? = null
    private var viewType: MapViewType? = null

    private var locationTracker: LocationHelper? = null
    private var mapFragment: MraMapFragment? = null
    private var searchEngine: MapSearchController? = null
    private var statusBar: StatusBarView? = null

    private val brand by lazy { BrandConfig.getInstance() }
    private var annotations: MutableList<HomeAnnotation>? = null
    private var pendingAnnotations: MutableList<HomeAnnotation>? = null
    private var autoOpenSingleResult: Boolean = false

    private var selectedAnnotation: HomeAnnotation? = null
    private var coordinate: Coordinate? = null

    private var mapReady: Boolean = false
    private var pendingCount = 0
    private var isMapReady = false

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleChatIntent(intent)
        handleChatDeepLink(intent)
        // Order matters: chat intents run first, then the search and filter, and the map-showing
        // extra is applied last.
        handleSearchIntent(intent)
        applyFilterFromIntent(intent)
        handleIntent(intent)
        handleMapShowingExtra(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.filter) {
            openDrawer(Gravity.END)
            getSearchViewModel().onFilterDrawerOpened(this)
            return true
        }
        // Pops the fragment back stack, then still lets the superclass handle the home item.
        if (item.itemId == android.R.id.home && supportFragmentManager.backStackEntryCount > 0) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume; the two must stay in matching lifecycle
        // callbacks.
        unregisterReceiver(connectivityReceiver)
        val app = application as? BaseApplication ?: return
        app.setLastFilterCriteria(currentCriteria())
        if (mapFragment != null) {
            app.setLastMapRegion(mapFragment?.getCoordinateRegion())
            // Setting this when a region exists keeps onResume from restoring the last saved
            // region over the map's current position.
            mapLocationInitialized = mapFragment?.getCoordinateRegion() != null
        }
        stopLocationUpdates()
        // With the callback detached, search results that arrive while paused are not delivered to
        // this activity; onResume attaches it again.
        searchEngine?.setCallback(null)
        getContentView().viewTreeObserver.removeOnGlobalLayoutListener(getLayoutListener())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each granted entry is handled, so a request code's map action can run more than once
        // when several permissions were granted together.
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                // Request 0 centers the map: on the last known location when it is inside the
                // default region, otherwise on the default zoom region.
                if (requestCode == 0) {
                    try {
                        mapFragment?.setMyLocationEnabled(true)
                        val tracker = locationTracker
                        if (tracker != null) {
                            val location: Location? = tracker.getLastLocation()
                            if (isWithinDefaultRegion(location)) {
                                if (location != null) {
                                    mapFragment?.moveToLocation(location.latitude, location.longitude)
                                }
                            } else {
                                moveToDefaultZoomRegion()
                            }
                        }
                    } catch (e: PermissionDeniedException) {
                        // Location access is still refused; the map stays where it is
                    }
                } else if (requestCode == 1) {
                    try {
                        mapFragment?.setMyLocationEnabled(true)
                        val tracker = locationTracker
                        if (tracker != null) {
                            tracker.requestLocationUpdates()
                            return
                        }
                    } catch (e: PermissionDeniedException) {
                        // Location access is still refused; no updates are requested
                    }
                }
            }
        }
        // Any request-0 outcome, granted or refused, goes on to ask for notification permission,
        // so the two prompts are chained.
        if (requestCode == 0) {
            requestNotificationPermission()
        }
    }

    public override fun onResume() {
        super.onResume()
        registerReceiver(connectivityReceiver, NetworkUtils.createConnectivityFilter())
        searchEngine?.setCallback(this)
        if (hasLocationPermission) {
            startLocationUpdates()
        }
        configureFooterNavigation()
        handleChatIntent(intent)
        // The last map region is restored only when the map had no region at the last pause.
        if (!mapLocationInitialized) {
            restoreMapRegion(mapFragment)
        }
        Logger.info("Window focus: " + window.currentFocus)
        getContentView().viewTreeObserver.addOnGlobalLayoutListener(getLayoutListener())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("mapLocationInitialized", mapLocationInitialized)
        outState.putBoolean("mapShowing", viewType == MapViewType.MAP)
        // The annotation list is kept in the shared cache rather than in the saved-state bundle.
        annotations?.let { HomeAnnotationCache.getInstance().setAnnotations(it) }
        val view = findViewById<View>(R.id.outside_region_message)
        if (view != null) {
            outState.putBoolean("mapOutsideRegionMessageVisible", view.visibility == View.VISIBLE)
        }
        val marker = mapFragment?.getSelectedMarker()
        if (marker != null) {
            // Only a marker whose tag is a HomeAnnotation is saved; other selections are dropped.
            val annotation = marker.getTag() as? HomeAnnotation
            if (annotation != null) {
                outState.putParcelable("mapSelectedMarker", annotation)
            }
        }
    }

    public override fun onStart() {
        super.onStart()
        applyCommuteTimes()
        // Reapplying the current criteria on every start brings results back after the activity
        // was stopped.
        applyFilterCriteria(currentCriteria())
    }

    override fun onStop() {
        super.onStop()
        saveRecentlyViewedPins()
        // Commute times are cleared here and applied again in onStart.
        clearCommuteTimes()
        BaseApplication.onActivityStopped()
    }

    override fun onFilterButtonClicked() {
        val layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (layout != null && !layout.isDrawerOpen(Gravity.END)) {
            getSearchViewModel().onFilterDrawerOpened(this)
        }
        openDrawer(Gravity.END)
    }

    override fun onLocationChanged(latitude: Double, longitude: Double) {
    }

    override fun onLoaded(
        filterCriteria: FilterCriteria,
        propertyList: List<HomeAnnotation>,
        pendingCount: Int
    ) {
        // Store the count first so later steps in this callback see the current value.
        this.pendingCount = pendingCount
        when {
            // Favorites-only and hidden-only searches also refresh their managers, so those lists
            // match what the server just returned.
            filterCriteria.isFavoritesOnly() -> FavoriteManager.getInstance().setFavorites(propertyList)
            filterCriteria.isHiddenListingsOnly() -> HiddenListingManager.getInstance().setHidden(propertyList)
        }
        val prepared = prepareAnnotations(propertyList)
        updateResults(propertyList, false) { refreshSelectedAnnotation(this) }
        val specificServerSearch = filterCriteria.isSpecificServerSearch()
        // Zoom and the single-result preview use the count after filtering against the current
        // region, not the raw server count.
        val resultCount = countAnnotations(prepared)
        updateZoomLevel(resultCount, specificServerSearch)
        // A lone result opens its preview only when auto-open is set.
        if (resultCount == 1 && autoOpenSingleResult) {
            scheduleAnnotationPreview(prepared?.get(0))
        }
        val disableFilter = filterCriteria.isLimitedSearchFilter()
        // Limited search filters disable the filter menu item; every other search enables it
        // again.
        optionsMenu?.findItem(R.id.filter)?.let { it.isEnabled = !disableFilter }
        annotations = propertyList.toMutableList()
        updateFavoritesMode(filterCriteria)
        setStatusBarState(false)
        if (resultCount == 0) {
            statusBar?.showMessage(getString(R.string.adjust_search_criteria), blinking = false, showProgress = false)
        }
        // Set last, once results, zoom and status bar have all been updated.
        isMapReady = true
        Logger.info("onPropertySearchCompleted()")
    }

    // Hook for subclasses
    protected open fun onMapSetup() {}

    override fun processAnnotations(
        filterCriteria: FilterCriteria,
        propertyList: List<HomeAnnotation>,
        totalAvailable: Int
    ): List<HomeAnnotation> {
        Logger.info("onProcessPropertySearchResults()")
        var processedList = propertyList
        val max = MapSearchController.getMaxPlaces()
        // When the result count reaches the maximum, only the newest listings are kept, except for
        // region-list searches, which are never trimmed. If the maximum were 500 and 620 came
        // back, the 500 with the latest listing date would remain.
        if (processedList.size >= max
            && filterCriteria.getLocationSearchType() != HomeOptions.SearchType.REGION_LIST) {
            val sort = SortField(PropertyField.LISTING_DATE.getName(), SortField.SortOrder.DESCENDING)
            val sorted = AnnotationSorter.getInstance().sortAnnotationList(processedList, sort)
            processedList = sorted.subList(0, max)
        }
        return processedList
    }

    open fun onTooManyPropertySearchResults(filterCriteria: FilterCriteria) {
        val currentRegion = mapFragment?.getCoordinateRegion()
        // When zoom enhancements are enabled and the visible area spans under 2 degrees of
        // longitude, the search is retried limited to that area instead of clearing the map.
        if (currentRegion != null && getBrand().getBoolean2("mraEnableZoomLevelEnhancements") && currentRegion.getLongitudeSpan() < 2.0) {
            performSearch(FilterCriteria.withRegion(currentCriteria(), currentRegion))
        } else {
            setStatusBarState(false)
            // The fallback empties the stored, filtered and displayed results, so no stale markers
            // or selection survive the message.
            val emptyList = ArrayList<HomeAnnotation>(0)
            annotations = emptyList
            prepareAnnotations(emptyList)
            showAnnotations(emptyList, false)
            updateZoomLevel(-1, false)
            statusBar?.showMessage(getString(R.string.too_many_results), blinking = false, showProgress = false)
            selectedAnnotation = null
        }
        Logger.info("onTooManyPropertySearchResults()")
    }

    protected fun cancelPendingRequests() {
        mapFragment?.resetMarkers()
        pendingAnnotations?.clear()
    }

    protected fun prepareAnnotations(annotationList: List<HomeAnnotation>): List<HomeAnnotation>? {
        val region = mapFragment?.getCoordinateRegion()
        // Without a map region yet, the application's fallback value is used as the filtering
        // region.
        return filterAnnotations(annotationList, region ?: BaseApplication.requestInstallReferrer())
    }

    companion object {
        private val TAG = MapActivity::class.java.simpleName
    }

    protected enum class MapViewType {
        MAP,
        LIST,
        BOTH
    }
}
