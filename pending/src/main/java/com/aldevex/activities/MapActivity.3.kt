package com.aldevex.activities

import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.iterator
import androidx.drawerlayout.widget.DrawerLayout
import coil.imageLoader
import coil.request.ImageRequest
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.apis.MraSearchItem
import com.aldevex.exceptions.PermissionDeniedException
import com.aldevex.fragments.MraMapFragment
import com.aldevex.search.Coordinate
import com.aldevex.search.CoordinateRegion
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeAnnotationSearchCallback
import com.aldevex.search.HomeOptions
import com.aldevex.search.ThemeItem
import com.aldevex.util.LocationHelper
import com.aldevex.util.PermissionHelper
import com.aldevex.util.RuntimeConfigUtil
import com.aldevex.util.ktx.getSearchIcon
import com.aldevex.util.ktx.getSearchTextView
import com.aldevex.viewmodel.AppUsageStore
import com.aldevex.viewmodel.MapActivityViewModel
import com.aldevex.viewmodel.UserLikesAppSentiment
import com.aldevex.widgets.NavigationBar
import com.aldevex.widgets.StatusBarView
import app.databinding.ActivityMapBinding
import events.EventBus
import event.Event
import la.Controller
import logging.Logger
import mapballoon.PropertyBalloonRenderer
import app.brand.BrandConfig

open class MapActivity : CustomTabsActivity(), HomeAnnotationSearchCallback, MraMapFragment.MapListener, NavigationBar.NavigationBarListener {
    private var homeAnnotations: List<HomeAnnotation>? = null
    private var selectedAnnotation: HomeAnnotation? = null
    private lateinit var binding: ActivityMapBinding
    private var statusBar: StatusBarView? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var navigationBar: NavigationBar? = null
    private var mapFragment: MraMapFragment? = null
    private var controller: Controller? = null
    private var receiver: BroadcastReceiver? = null
    private var autoOpenSingleResult = false
    private var boundedSearchStart = false
    private var firstLoad = false
    private var mapLocationInitialized = false
    private var pendingRecenter = false
    private var locationTracker: LocationHelper? = null
    private var coordinate: Coordinate? = null
    private var balloonRenderer: PropertyBalloonRenderer? = null
    private var resultCount = 0

    protected val brand: BrandConfig by lazy { BrandConfig() }
    private val mapActivityViewModel: MapActivityViewModel by viewModels()
    protected val toolbarViewModel: ToolbarViewModel by viewModels()

    /**
     * Chooses where the map opens, in rising priority: the stored zoom region, then a saved-search
     * region or the current map region (or the brand default), or a GPS fix. Spans stay 0.0 when
     * no source applies.
     */
    private fun restoreMapRegion(fragment: MraMapFragment?) {
        // Runs only while the fragment reports user interaction; otherwise nothing is moved and
        // mapLocationInitialized stays false.
        if (fragment != null && fragment.isUserInteracting) {
            var latitude = 0.0
            var longitude = 0.0

            var latitudeDelta = 0.0
            var longitudeDelta = 0.0

            var doMoveToRegion = true

            val criteria = currentCriteria

            val prevZoomedRegion = brand.getCenterSpan("mraMarketZoomRegion")
            if (prevZoomedRegion != null) {
                latitude = prevZoomedRegion.centerLatitude
                longitude = prevZoomedRegion.centerLongitude

                latitudeDelta = prevZoomedRegion.latitudeSpan
                longitudeDelta = prevZoomedRegion.longitudeSpan

                // Only the zoom region updates coordinate; the saved-search and map-region
                // branches below move the map without touching it.
                coordinate = Coordinate(prevZoomedRegion.centerLatitude, prevZoomedRegion.centerLongitude)
            }

            if (criteria.isBoundedSearch) {
                applyBoundedSearch(criteria)
            }

            var searchType = criteria.locationSearchType
            var searchRegion: CoordinateRegion? = null
            val defaultRegion = brand.getMinMaxRegion("mraMarketDefaultRegion")
            val savedSearchRegion = BaseApplication.mapRegionValue

            // With no saved region there is nothing to restore, so any stored search type falls
            // back to locating the user.
            if (savedSearchRegion == null) {
                searchType = HomeOptions.SearchType.GPS
            }

            // If a saved search was chosen, restore the region from the results of the saved search
            if (criteria.restoreSavedSearch) {
                // The flag is cleared before use so the saved-search region is applied once; later
                // restores fall back to the normal search-type path.
                criteria.restoreSavedSearch = false
                val tempRegion = criteria.locationSearchRegion
                if (tempRegion != null) {
                    latitude = tempRegion.centerLatitude
                    longitude = tempRegion.centerLongitude

                    latitudeDelta = tempRegion.latitudeSpan
                    longitudeDelta = tempRegion.longitudeSpan
                }
            } else { // just search near me (GPS) or by region
                when (searchType) {
                    HomeOptions.SearchType.MAP,
                    HomeOptions.SearchType.ZIP,
                    HomeOptions.SearchType.MUNI,
                    HomeOptions.SearchType.STREET -> {
                        // A live map region wins over the brand default; if both are null the
                        // coordinates stay at the earlier values.
                        searchRegion = BaseApplication.mapRegionValue ?: defaultRegion
                        if (searchRegion != null) {
                            // searchRegion might be a min/max rather than a center/span
                            latitude = searchRegion.centerLatitude
                            longitude = searchRegion.centerLongitude

                            latitudeDelta = searchRegion.latitudeSpan
                            longitudeDelta = searchRegion.longitudeSpan
                        }
                    }

                    HomeOptions.SearchType.GPS -> {
                        val tracker = locationTracker
                        if (tracker != null && !pendingRecenter) {
                            try {
                                tracker.requestSingleLocation()
                                Toast.makeText(this, "Finding your location now...", Toast.LENGTH_LONG).show()
                            } catch (e: PermissionDeniedException) {
                                // The permission dialog replaces the toast; pendingRecenter is
                                // still set below, so the request is not retried on the next
                                // restore.
                                PermissionHelper.requestPermissions(this, getString(R.string.permission_map_location), 0, *e.neededPermissions)
                            }

                            // A saved region already shows something useful, so the map stays put
                            // and the GPS fix is left to recenter it later.
                            if (savedSearchRegion != null) {
                                doMoveToRegion = false
                            }
                            // Marks the GPS request as in flight so that a second restore does not
                            // ask for another fix or show the toast again.
                            pendingRecenter = true
                        }
                    }
                }
            }

            // Only a tight view (both spans under 1.75 degrees) is checked against the default
            // region; a wider view can legitimately reach past the market, so no outside-region
            // message is shown for it.
            if (latitudeDelta < 1.75 && longitudeDelta < 1.75) {
                // When no region was found, latitude and longitude are still 0.0, so this test
                // runs against that point.
                val isOutsideDefaultRegion = !defaultRegion.contains(latitude, longitude)
                // if the lat/long is outside the default coordinate region, show a message
                if (isOutsideDefaultRegion) {
                    setOutsideRegionMessage(true)
                }
            }

            Logger.debug("Moving map to $latitude, $longitude ($latitudeDelta, $longitudeDelta)")
            Logger.debug("MapFragment: moveToRegion? $doMoveToRegion")

            // Set before moving so that the fragment's own region-change callback does not treat
            // this programmatic move as a user pan; it is set even when the move is skipped.
            fragment.setIgnoreRegionChange(true)
            if (doMoveToRegion) {
                fragment.moveToRegion(latitude, longitude, latitudeDelta, longitudeDelta)
            }

            mapLocationInitialized = true
        }
    }

    private fun showSelectedAnnotation() {
        selectedAnnotation?.let { annotation ->
            mapFragment?.getMarker(annotation)?.let {
                onMarkerClicked(it)
            }
        }
    }

    private fun setUpToolbar() {
        toolbarViewModel.searchVisibility.observe(this) { visibility ->
            val searchView = binding.toolbarSearch ?: findViewById<SearchView>(R.id.toolbarSearch)
            searchView?.visibility = visibility
        }

        binding.toolbar?.let { toolbar ->
            setSupportActionBar(toolbar)

            val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)

            drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_bar_title, R.string.navigation_bar_title).apply {
                j(e())
            }
            drawerToggle?.syncState()

            toolbar.setNavigationOnClickListener {
                // The navigation icon does three jobs in order: pop a back-stack fragment first,
                // then close the new-search UI, and only then open the drawer.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    onBackPressed()
                } else if (supportFragmentManager.findFragmentByTag("new_search")?.isVisible == true) {
                    exitSearchUi()
                } else {
                    openDrawer(GravityCompat.START)
                }
            }

            toolbarViewModel.navigationVisibility.observe(this) { visibility ->
                if (visibility == View.VISIBLE) {
                    supportActionBar?.x(true)
                } else {
                    supportActionBar?.x(false)
                }
            }

            toolbarViewModel.title.observe(this) { toolbar.title = it }

            toolbarViewModel.subtitle.observe(this) { toolbar.subtitle = it }

            toolbarViewModel.logo.observe(this) { logoData ->
                if (logoData == null) {
                    binding.toolbar?.logo = null
                } else {
                    val logoUrl = logoData.url

                    // The default drawable is used only when there is no URL. A failed download
                    // hides the logo through logoVisible instead of falling back.
                    var didEnqueue = false
                    if (logoUrl != null) {
                        val request = ImageRequest.Builder(this)
                            .data(logoUrl)
                            .target(
                                onError = {
                                    toolbarViewModel.logoVisible.value = false
                                },
                                onStart = {
                                    // no-op
                                },
                                onSuccess = {
                                    toolbar.logo = it
                                },
                            )
                            .build()

                        // Loading is asynchronous; the logo is set in onSuccess, possibly after a
                        // newer logo value has already been observed.
                        imageLoader.enqueue(request)
                        didEnqueue = true
                    }

                    if (!didEnqueue) {
                        binding.toolbar?.setLogo(logoData.defaultDrawable)
                    }
                }
            }
        }

        navigationBar = findViewById(R.id.navigation_bar)

        navigationBar?.setNavigationBarListener(this)
    }

    private fun submitFilterCriteria(criteria: FilterCriteria) {
        searchViewModel.filterCriteria.value = criteria
    }

    private fun applySearchItem(searchItem: MraSearchItem?, searchView: SearchView) {
        if (searchItem == null) {
            searchView.getSearchTextView()?.setText(null)
        } else {
            searchItem.displayStringNoHtml?.let {
                searchView.setQuery(it, false)
            }
        }

        // With no search item, the generic search icon is restored along with the cleared text.
        val iconResId = searchItem?.drawableId ?: R.drawable.search_field_icon

        searchView.getSearchIcon()?.let {
            it.setImageResource(iconResId)
            // The tint is applied after setImageResource because the new drawable replaces the old
            // one and its tint.
            it.drawable?.setTint(ContextCompat.getColor(this, R.color.toolbar_search_hint_color))
        }
    }

    private fun setStatusBarMessage(message: String?, visible: Boolean) {
        statusBar?.setTitle(message, visible)
    }

    private fun configureFooterNavigation() {
        val mapButtonId = R.id.btn_footer_map
        val mapButton = findViewById<View>(mapButtonId)

        val listButtonId = R.id.btn_list
        val listButton = findViewById<View>(listButtonId)

        binding.bottomNavigation?.menu?.findItem(R.id.btn_footer_activity_feed)?.isVisible = ActivityFeedViewModel.enabled

        binding.bottomNavigation?.menu?.findItem(R.id.btn_footer_chat)?.isVisible = brand.getBoolean("mraEnableChat")

        // On start the list button is shown and the map button hidden; the two swap on every tap
        // so exactly one of them is visible.
        binding.bottomNavigation?.menu?.findItem(listButtonId)?.isVisible = true
        binding.bottomNavigation?.menu?.findItem(mapButtonId)?.isVisible = false

        // if there are less than 2 visible items, totally hide the footer bar
        var visibleItemCount = 0
        binding.bottomNavigation?.menu?.let { menu ->
            for (i in menu) {
                if (i.isVisible) {
                    visibleItemCount++
                }
            }
        }
        // Setting INVISIBLE alone would still reserve space, so the height is also set to zero to
        // let the map take the room. This assumes the bar sits in a RelativeLayout; any other
        // parent fails the cast.
        if (visibleItemCount <= 1) {
            binding.mapFooterButtonBar?.visibility = View.INVISIBLE

            binding.mapFooterButtonBar?.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.height = 0
                it.layoutParams = params
            }
        }

        binding.bottomNavigation?.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.btn_footer_map -> {
                    EventBus.post(MraMapFragment.MapEvent(mapButton, MraMapFragment.EventType.Map))

                    binding.bottomNavigation?.menu?.findItem(R.id.btn_list)?.isVisible = true
                    binding.bottomNavigation?.menu?.findItem(mapButtonId)?.isVisible = false
                }

                R.id.btn_list -> {
                    EventBus.post(MraMapFragment.MapEvent(listButton, MraMapFragment.EventType.List))

                    binding.bottomNavigation?.menu?.findItem(listButtonId)?.isVisible = false
                    binding.bottomNavigation?.menu?.findItem(mapButtonId)?.isVisible = true
                }

                R.id.btn_footer_chat -> {
                    openChat(null)
                }

                R.id.btn_footer_activity_feed -> {
                    openActivityFeed()
                }
            }
            // Returning true for every id, including unknown ones, marks the tapped item as
            // selected.
            true
        }
    }

    private fun showOpinionDialog(activity: MapActivity, event: Event<Boolean>) {
        // Only a true event shows the prompt; the prompt is recorded as shown before the dialog is
        // built, so it counts even if it is never answered.
        if (event.content == true) {
            AppUsageStore.onPromptShown()

            val positiveButtonListener = DialogInterface.OnClickListener { d, i ->
                activity.viewModel.userSentiment.value = UserLikesAppSentiment.TRUE.key
            }

            val negativeButtonListener = DialogInterface.OnClickListener { d, i ->
                showFeedbackDialog(activity, d, i)
            }

            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.ask_for_opinion_dialog_title)
                .setMessage(R.string.ask_for_opinion_dialog_message)
                .setPositiveButton(R.string.ask_for_opinion_dialog_positive_text, positiveButtonListener)
                .setNegativeButton(R.string.ask_for_opinion_dialog_negative_text, negativeButtonListener)
                .create()
            // Buttons exist only once the dialog is shown, so styling waits for the show listener.
            dialog.setOnShowListener { d ->
                styleDialogButtons(dialog, d)
            }

            dialog.show()
        }
    }

    private fun observeOutsideRegion() {
        RuntimeConfigUtil.getStringLiveData(R.string.outside_coordinate_region).observe(this) { region ->
            showOutsideRegionText(this, region)
        }

        findViewById<View>(R.id.btn_close_outside_region_message)?.setOnClickListener { v ->
            collapseDetailsOnClick(this, v)
        }
    }

    private fun getTextColor(annotation: HomeAnnotation): Int {
        val backgroundColor = annotation.getColor(ThemeItem.ColorType.BACKGROUND, false)
        val textColor = annotation.getColor(ThemeItem.ColorType.TEXT, false)
        // use white when the text color would not stand out from the background
        return if (backgroundColor == textColor) -1 else textColor
    }

    companion object
}
