package com.aldevex.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SearchView
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.brand.BrandConfig
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.commute.CommuteTimeHelper
import com.aldevex.commute.CommuteTimeManager
import com.aldevex.events.AccountEvent
import com.aldevex.events.AnnotationEvent
import com.aldevex.events.CommuteTimeEvent
import com.aldevex.fragments.AccountDetailFragment
import com.aldevex.fragments.AccountLoginDialogFragment
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MraMapFragment
import com.aldevex.fragments.PropertyListFragment
import com.aldevex.fragments.SearchCriteriaFragment
import com.aldevex.fragments.SignInDialogFragment
import com.aldevex.search.AnnotationMarker
import com.aldevex.search.Coordinate
import com.aldevex.search.CoordinateRegion
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeAnnotationSearchCallback
import com.aldevex.search.HomeOptions
import com.aldevex.search.MapSearchController
import com.aldevex.util.LocationHelper
import com.aldevex.util.NetworkUtils
import com.aldevex.util.ViewUtils2
import com.aldevex.views.NavigationMenuView
import com.aldevex.views.UserAccountView
import com.aldevex.widgets.NavigationBar.NavigationBarListener
import com.aldevex.widgets.StatusBarView
import app.databinding.ActivityMapBinding
import logging.Logger
import mapballoon.AnnotationViewHelperFactory
import mapballoon.AnnotationViewHelpers
import navigation.NavigationHelper
import app.listings.SessionHelper
import kotlin.math.absoluteValue

/**
 * Hosts the map and list views, routes back presses through overlays before leaving, and reacts to
 * search, account, annotation and commute events.
 */
open class MapActivity : CustomTabsActivity(), HomeAnnotationSearchCallback, MraMapFragment.MapListener,
    NavigationBarListener {

    protected enum class MapViewType {
        MAP, LIST, BOTH
    }

    private var optionsMenu: Menu? = null

    private var mapFragment: MraMapFragment? = null
    private var listFragment: PropertyListFragment? = null

    private var firstLoad = false

    private var annotations: MutableList<HomeAnnotation>? = null
    private var pendingAnnotations: MutableList<HomeAnnotation>? = null
    private var pendingCount = 0

    private var viewType: MapViewType? = null

    private var isRefreshing = false

    private var connectivityReceiver: BroadcastReceiver? = null

    private var isListVisible = false

    private var hasLocationPermission = false

    private var listPosition = 0

    private var panePosition = 0
    private var lastZoom = 0f

    private var isMapReady = false

    private var isFilterChanged = false

    private var boundedSearchActive = false

    private lateinit var searchEngine: MapSearchController

    private var mapLocationInitialized = false

    private lateinit var annotationsById: LinkedHashMap<String, AnnotationMarker?>
    private var coordinate: Coordinate? = null
    private lateinit var locationTracker: LocationHelper
    protected val brand: BrandConfig by lazy { BrandConfig.getInstance() }

    private lateinit var drawerToggle: ActionBarDrawerToggle

    private var lastRefreshTime: Long = 0

    private var annotationViewFactory: AnnotationViewHelperFactory? = null

    private lateinit var binding: ActivityMapBinding
    private var statusBar: StatusBarView? = null

    override fun onRegionChanged(visibleRegion: CoordinateRegion, zoom: Float, isUserAction: Boolean) {
        if (isUserAction) {
            mapLocationInitialized = true
            stopLocationUpdates()
        }

        // The zoom changed and the latitude span crossed the 0.085 threshold
        val isZoomingIn = zoom != lastZoom
        // A region counts as a gesture change only when the zoom differs from lastZoom and the
        // latitude span crossed the 0.085 threshold relative to firstLoad, so panning at the same
        // zoom never triggers it.
        val hasGestureChanged = isZoomingIn && (visibleRegion.latitudeSpan >= 0.08500000089406967) != firstLoad

        val criteria = currentCriteria()
        if (!isMapReady || criteria.isMapSearchMode || hasGestureChanged) {
            // Starting both distances at 1.0 means that with no previous coordinate the 0.0005
            // check always passes, so the first region is always recorded.
            var distLng = 1.0
            var distLat = 1.0
            val lastCoord = coordinate
            if (lastCoord != null) {
                // distLng is taken from the latitude difference and distLat from the longitude
                // difference; both are only compared against the same 0.0005 limit, so the swap
                // does not change the outcome.
                distLng = (visibleRegion.centerLatitude - lastCoord.getCoordLat()).absoluteValue
                distLat = (visibleRegion.centerLongitude - lastCoord.getCoordLng()).absoluteValue
            }

            // A center shift of more than 0.0005 degrees in either axis counts as movement; for
            // example a move from 40.0000 to 40.0004 is ignored, but one to 40.0006 is recorded.
            if (isUserAction || hasGestureChanged || distLng > 0.0005 || distLat > 0.0005 || criteria.isHomeSpotterSavedSearch || criteria.hasMapPolygonRegions()) {
                // Annotations are rebuilt only when the threshold was crossed and endDrawMode
                // returned false; when draw mode was ended, the rebuild is skipped.
                if (!endDrawMode() && hasGestureChanged) {
                    prepareAnnotations(annotations)
                }

                // lastZoom and coordinate are updated only inside this branch, so small non-user
                // moves keep comparing against the last recorded center.
                lastZoom = zoom
                coordinate = Coordinate(visibleRegion.centerLatitude, visibleRegion.centerLongitude)
            }
        } else {
            // reset the scroll position of the list
            if (mapFragment != null && criteria.locationSearchType == HomeOptions.SearchType.LIST) {
                val mapView = mapFragment?.mapLayoutId ?: 0
                // The list is reset to pendingCount only when the map fragment reports a layout
                // id; a layout id of 0 resets it to position 0.
                val position = if (mapView != 0) pendingCount else 0

                resetScrollPosition(position, mapView)
            }
        }

        showSelectedAnnotation()

        // load boundaries only when zoomed in far enough
        if (visibleRegion.latitudeSpan < 0.005 || visibleRegion.longitudeSpan < 0.005) {
            loadBoundaries(visibleRegion)
        } else {
            mapFragment?.removeOverlay(CURRENT_LOCATION_ID)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val navigationMenu = findViewById<NavigationMenuView>(R.id.navigation_menu)
        when (requestCode) {
            // Request code 1 matches MAP_REQUEST_CODE; cancelling that flow finishes this
            // activity.
            1 -> when (resultCode) {
                RESULT_OK -> {
                    // Update the navigation menu
                    navigationMenu?.updateButtonVisibility()

                    // allows for a map refresh
                    lastRefreshTime = -1
                    endDrawMode()
                }
                RESULT_CANCELED -> finish()
            }

            // Request codes 7 and 100 share one path: handle the chat deep link, forward any
            // requested menu button, then re-show login if the sign-in dialog is still up after
            // the session became valid.
            7, 100 -> {
                if (resultCode == RESULT_OK && data != null) {
                    handleChatDeepLink(data)
                    val button = data.getSerializableExtra("navigationMenuButton")
                    if (button is NavigationMenuView.MenuButton && navigationMenu != null) {
                        NavigationHelper.prepareMenuNavigation(this)
                        navigationMenu.dispatchSelection(button)
                    }
                }

                if (FragmentUtils.isShowing(supportFragmentManager, SignInDialogFragment.TAG)
                    && SessionHelper.isLoggedIn()
                    ) {
                    showLoginDialog(true)
                }
            }

            // A returned annotation is selected on the map only when the map fragment exists, but
            // the list is refreshed either way.
            51 -> {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        val listing = data.getParcelableExtra<HomeAnnotation>("com.aldevex.ANNOTATION")
                        if (listing != null) {
                            if (mapFragment != null) {
                                selectAnnotation(listing, true)
                            }
                            listFragment?.refresh()
                        }
                    }
                }

                // This repeats the handling used for codes 7 and 100, so a result may both select
                // a listing and dispatch a menu button.
                if (resultCode == RESULT_OK && data != null) {
                    handleChatDeepLink(data)
                    val button = data.getSerializableExtra("navigationMenuButton")
                    if (button is NavigationMenuView.MenuButton && navigationMenu != null) {
                        NavigationHelper.prepareMenuNavigation(this)
                        navigationMenu.dispatchSelection(button)
                    }
                }

                val fm = supportFragmentManager
                if (FragmentUtils.isShowing(fm, SignInDialogFragment.TAG) && SessionHelper.isLoggedIn()) {
                    showLoginDialog(true)
                }
            }
            101 -> {
                // Open the conversation list when requested
                if (data != null && data.getBooleanExtra("loadConversationList", false)) {
                    when {
                        navigationMenu != null -> {
                            NavigationHelper.prepareMenuNavigation(this)
                            navigationMenu.dispatchSelection(NavigationMenuView.MenuButton.Chat)
                        }
                        else -> openChat(null)
                    }
                }
            }
        }
    }

    /**
     * Back is consumed by the first matching layer: the search criteria fragment, an open drawer,
     * a focused search field, the fragment back stack, the account view, list mode, and then a
     * selected marker. Only when none of these applies does the activity finish.
     */
    override fun onBackPressed() {
        val searchFrag = FragmentUtils.findFragment(
            supportFragmentManager, "SearchCriteriaFragment"
        ) as SearchCriteriaFragment?

        if (searchFrag != null && searchFrag.onBackPressed()) {
            return
        } else {
            // If the navigation drawer is open, close it instead of killing the Activity
            val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)

            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(Gravity.START) ) {
                    drawerLayout.closeDrawer(Gravity.START)
                    return
                } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END)
                    return
                }
            }
        }
        // Clear focus from search field if focused.
        val searchText: SearchView? = findSearchView()
        if (searchText != null && searchText.hasFocus() ) {
            searchText.clearFocus()
            return
        }

        if (FragmentUtils.handleBackPress(supportFragmentManager)) {
            // Once the back stack is empty, the status bar and navigation menu are restored to the
            // map state.
            if (supportFragmentManager.backStackEntryCount == 0) {
                ViewUtils2.restoreStatusBar(statusBar)
                updateNavigationMenu()
            }
            return
        }

        val accountView = findViewById<UserAccountView>(R.id.user_account_view)
        if (accountView != null && accountView.visibility == View.VISIBLE) {
            updateNavigationMenu()
            return
        }

        // when we press back in this mode, we want to go back to the map
        if (viewType == MapViewType.LIST) {
            // In list-only mode, back returns to the map instead of leaving.
            setMapViewVisible(true)
            return
        }

        // Close the selected marker before leaving
        if (mapFragment?.hasMarkerSelected() == true) {
            mapFragment?.closeSelectedMarker()
            return
        }
        super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as? BaseApplication)?.appComponent?.inject(this)

        locationTracker = LocationHelper(this)

        // Seeding the refresh time at creation means a refresh is not treated as overdue on the
        // first regions.
        lastRefreshTime = System.currentTimeMillis()

        connectivityReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                setNoConnectionVisible(this@MapActivity, NetworkUtils.isConnected(context))
            }
        }

        // Colors used for hidden pins
        val resources = resources

        listPosition = resources.getColor(R.color.pin_hidden_normal_bg_color)
        panePosition = resources.getColor(R.color.pin_hidden_text_color)

        binding = ActivityMapBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The search is marked as started before handleIntent, so any search the intent triggers
        // sees that state.
        onSearchStarted()

        handleIntent(intent)

        val fragment: MraMapFragment?
        val fragmentManager = supportFragmentManager

        annotationViewFactory = AnnotationViewHelpers.create(this, brand, "mraMapOverlayFieldList")
        val mapSettings = brand.getBundle("mraMapPropertyMarkers")
        if (mapSettings != null) {
            // isFilterChanged and isRefreshing hold the brand marker flags here: price on marker
            // and favorite icon on marker. They keep their false defaults when the bundle is
            // absent.
            isFilterChanged = mapSettings.getBoolean("showPriceOnMarker")
            isRefreshing = mapSettings.getBoolean("showFavoriteIconOnMarker")
        }

        searchEngine = BaseApplication.createSearchService()

        annotationsById = loadRecentlyViewedMarkers()

        viewType = MapViewType.MAP

        HsAnalytics.trackScreen(this@MapActivity, "map")

        // On a fresh start new fragments are created; after recreation the existing ones are
        // looked up by tag, so fragments are not duplicated.
        if (savedInstanceState == null) {

            annotations = mutableListOf()
            pendingAnnotations = mutableListOf()
            mapFragment = createMapFragment()
            listFragment = createListFragment()

            val showMap = intent.getBooleanExtra("mapShowing", true)
            FragmentUtils.showMapFragment(fragmentManager, mapFragment, listFragment, showMap)
        } else {
            mapLocationInitialized = savedInstanceState.getBoolean("mapLocationInitialized")

            // reset references
            fragment = FragmentUtils.findFragment(fragmentManager, MraMapFragment.tag) as MraMapFragment?
            mapFragment = fragment

            // The restored map center seeds coordinate, so the first onRegionChanged compares
            // against it rather than the 1.0 defaults.
            val position = mapFragment?.coordinateRegion
            if (position != null) {
                coordinate = Coordinate(position.centerLatitude, position.centerLongitude)
            }

            listFragment = FragmentUtils.findFragment(fragmentManager, PropertyListFragment.TAG) as PropertyListFragment?

            FragmentUtils.replaceWithMap(fragmentManager, mapFragment, listFragment)

            // restore the saved instance state
            restoreState(savedInstanceState)
        }

        setupDrawer()
        setupContactView()
        setUpToolbar()
        bindStatusBar()
        observeOutsideRegion()
        bindPaneListener()
        bindSaveSearchButton()
        val view: View = findViewById<View>(android.R.id.content)

        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsetsCompat ->
            applyWindowInsets(this@MapActivity, v, windowInsetsCompat)
        }

        if (checkAgentAccess()) {
            Logger.debug("The user's session is still valid")
        }

        if (BrandConfig.getInstance().isSearchBarInMainView) {
            val searchText = findSearchView()
            if (searchText != null) {
                setupSearchView(searchText)
            }
        } else {
            // Otherwise hide both the search button and any visible search bar
            toolbarViewModel.searchButtonVisibility.setValue(View.GONE)
            toolbarViewModel.searchBarVisibility.setValue(View.GONE)
        }

        if (BaseApplication.isDebuggable()) {
            // The debug button appears only in debuggable builds that also have a non-empty super
            // user token resource.
            if (getString(R.string.activity_feed_super_user_token).isNotEmpty()) {
                binding.debugFab?.let { fab ->
                    fab.visibility = View.VISIBLE
                    fab.setOnClickListener { view ->
                        clearActivityFeedNotifications(view)
                    }
                }
            }
        }

        searchViewModel.selectedCriteria.observe(this) { criteria ->
            applyFilterCriteria(this, criteria)
        }

        mapViewModel.tapTargetEvent.observe(this) { k ->
            showTapTargets(this, k)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_map, menu)

        optionsMenu = menu
        // Filter is shown only while no fragment is on the back stack.
        menu.findItem(R.id.filter)?.isVisible = supportFragmentManager.backStackEntryCount == 0

        return true
    }

    fun onEvent(event: AccountEvent) {
        // Action 0 opens the login dialog; any other action routes by type: 1 updates a contact, 4
        // removes one, and 5 saves the search when logged in.
        if (event.action == 0) {
            val dialog = AccountLoginDialogFragment.newInstance(event)
            FragmentUtils.show(supportFragmentManager, dialog)
        } else {
            val detail = FragmentUtils.findFragment(
                supportFragmentManager, AccountDetailFragment.TAG
            ) as AccountDetailFragment?
            when (event.type) {
                1 -> {
                    detail?.onContactUpdated(event.payload)
                    listFragment?.onContactUpdated(event.payload)
                }

                4 -> {
                    detail?.onContactRemoved(event.payload)
                    listFragment?.onContactRemoved(event.payload)
                }

                5 -> {
                    // If the user is logged in, save the search
                    if (SessionHelper.isLoggedIn()) {
                        showSaveSearch()
                    }
                }
            }
        }
    }

    open fun onEvent(event: AnnotationEvent) {
        when (event.type) {
            AnnotationEvent.Type.SavedSearch -> {
                val filterCriteria = event.searchCriteria
                if (filterCriteria != null) {
                    applySearchCriteria(filterCriteria)
                }
            }

            AnnotationEvent.Type.DeepLink, AnnotationEvent.Type.Selected, AnnotationEvent.Type.SelectedFavorite -> {
                // ensure we have a selected annotation (scenario for deep link)
                if (event.type == AnnotationEvent.Type.DeepLink && event.annotation == null) {
                    showAlert("Property Unavailable", "We're sorry. We cannot show you more details on this property at this time.", false)
                    return
                }

                mapFragment?.clearMarkerSelection(false)

                /* Resign account UI selection */
                if (event.type == AnnotationEvent.Type.Selected) {
                    val accountView = findViewById<UserAccountView>(R.id.user_account_view)
                    accountView?.visibility = View.GONE

                    val navigationMenu = findViewById<NavigationMenuView>(R.id.navigation_menu)
                    navigationMenu?.setSelectedButton(NavigationMenuView.MenuButton.Map)
                }

                val fm = supportFragmentManager
                val detail = FragmentUtils.findFragment(
                    fm, AccountDetailFragment.TAG
                ) as AccountDetailFragment?
                if (detail != null) {
                    if (detail.isAlertMode()) {
                        detail.navigateToLogin()
                    }
                }

                val pane = findPropertyListPane()
                val selected = event.annotation
                if (selected != null) {
                    // Details open directly unless the list pane is at anchor 1. In that state,
                    // deep links, an open account dialog, or an already selected list item also
                    // open details; otherwise the matching marker is clicked instead.
                    if (pane == null || !pane.isCurrentAnchor(1)) {
                        openListingDetails(selected)
                    } else if (event.type == AnnotationEvent.Type.DeepLink || FragmentUtils.isShowing(
                            fm, "MyAccountDialogFragment"
                        )
                    ) {
                        openListingDetails(selected)
                    } else if (listFragment?.isItemSelected(event.position) != true) {
                        val marker = mapFragment?.findMarker(selected)
                        if (marker != null) {
                            onMarkerClicked(marker)
                        }
                    } else {
                        openListingDetails(selected)
                    }
                }

                val fromText: String
                val actionText: String
                if (event.type == AnnotationEvent.Type.DeepLink) {
                    fromText = "from chat"
                    actionText = "chat"
                } else if (pane != null) {
                    fromText = "from gallery"
                    actionText = "gallery"

                    val annotation = event.annotation
                    if (annotation != null) {
                        val marker = mapFragment?.findMarker(annotation)
                        if (marker != null) {
                            onMarkerClicked(marker)
                        }
                    }
                } else {
                    fromText = "from list"
                    actionText = "list"
                }

                // The analytics source is chat for deep links, gallery when the pane exists, and
                // list otherwise.
                HsAnalytics.trackEventFull("ldp", "open ldp", fromText, "ViewListingDetails", null, event.annotation)
                HsAnalytics.trackSegmentEvent(
                    AnalyticsEvent.withListing("Connect LDP Opened", event.annotation, "source", actionText)
                )
            }

            AnnotationEvent.Type.MortgageCalculator -> showHomeDetails(event.annotation)
            AnnotationEvent.Type.UpdateMarker -> {
                val annotation = event.annotation
                if (annotation != null) {
                    selectAnnotation(annotation, false)
                }
            }
            else -> {
                // Nothing to do.
            }
        }
    }

    fun onEvent(event: CommuteTimeEvent) {
        if (mapFragment != null) {
            val commuteTimes = event.commuteTimes
            if (commuteTimes != null) {
                for (commuteTime in commuteTimes) {
                    // A null commute time stops processing of all the remaining entries, and the
                    // refresh button update below is skipped too.
                    if (commuteTime == null) {
                        return
                    }

                    val time: Int = commuteTime.minutes
                    when (event.state) {
                        CommuteTimeEvent.State.Start -> {
                            val drawableColor = CommuteTimeHelper.getDrawableColor(this, time)
                            val rgbColor = CommuteTimeHelper.getRgbColor(this, time)
                            mapFragment?.addCommutePolygon(commuteTime.polygonPoints ?: listOf(),
                                3f,
                                drawableColor,
                                rgbColor,
                                commuteTime.id ?: return)

                            if (event.shouldZoomToRegion()) {
                                val region = CommuteTimeManager.getInstance().computeBoundingRegion()

                                if (region != null) {
                                    Logger.debug("Moving map to: $region")
                                    mapFragment?.zoomToRegion(
                                        region.centerLatitude,
                                        region.centerLongitude,
                                        region.latitudeSpan,
                                        region.longitudeSpan
                                    )
                                }

                                // Location updates stop after zooming to the commute region, so
                                // tracking does not move the map away.
                                stopLocationUpdates()
                            }
                        }
                        CommuteTimeEvent.State.Stop -> {
                            mapFragment?.removeOverlay(commuteTime.id ?: return)
                        }
                    }
                }
            }

            // The refresh button tracks whether any commute time is still dirty.
            mapFragment?.setRefreshButtonVisible(CommuteTimeManager.getInstance().hasDirtyTime)
        }
    }

    companion object {
        @JvmField
        val MAP_REQUEST_CODE = 1
        /**
         * This id is removed when zoomed out past the boundary thresholds.
         */
        private val CURRENT_LOCATION_ID = ""
    }
}
