package com.aldevex.activities

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.ObservableList
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.aldevex.AppConfigQuery
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.apis.MraSearchItem
import com.aldevex.commute.CommuteTimeManager
import com.aldevex.db.network.NetworkService
import com.aldevex.exceptions.PermissionDeniedException
import com.aldevex.fragments.AgentProfileFragment
import com.aldevex.fragments.BaseListFragment
import com.aldevex.fragments.CommuteTimeFragment
import com.aldevex.fragments.EditProfileFragment
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MraMapFragment
import com.aldevex.fragments.MyAccountDialogFragment
import com.aldevex.fragments.PropertyListFragment
import com.aldevex.fragments.SaveSearchDialogFragment
import com.aldevex.fragments.WebFragment
import com.aldevex.maps.MapMarker
import com.aldevex.models.Agent
import com.aldevex.search.Coordinate
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeAnnotationSearchCallback
import com.aldevex.search.HomeOptions
import com.aldevex.security.SecurityManager
import com.aldevex.util.KeyboardUtil
import com.aldevex.util.LocationHelper
import com.aldevex.util.PermissionHelper
import com.aldevex.util.ViewUtils
import com.aldevex.viewmodel.MapActivityViewModel
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import com.aldevex.views.ContactMenuOption
import com.aldevex.views.MapFooterView
import com.aldevex.views.NavigationMenuView
import com.aldevex.views.UserAccountView
import com.aldevex.widgets.NavigationBar
import app.databinding.ActivityMapBinding
import event.Event
import app.agent2.AnalyticsLabels
import logging.Logger
import mapballoon.PropertyBalloonRenderer
import app.brand.BrandConfig
import app.listings.FavoriteManager
import app.listings.HiddenListingManager
import app.listings.SessionHelper

open class MapActivity : CustomTabsActivity(), HomeAnnotationSearchCallback, MraMapFragment.MapListener,
    NavigationBar.NavigationBarListener {
    private var annotations: List<HomeAnnotation>? = null
    private var selectedAnnotation: HomeAnnotation? = null
    private var hiddenMarkerColor = 0
    private var needsMapRefresh = false
    private var hiddenMarkerTextColor = 0
    private lateinit var binding: ActivityMapBinding
    private var navigationBar: NavigationBar? = null
    private var anchorView: View? = null
    private var mapFragment: MraMapFragment? = null
    private var listFragment: PropertyListFragment? = null
    private var connectivityReceiver: BroadcastReceiver? = null
    private var searchCriteriaApplied = false
    private var mapLocationInitialized = false
    private var firstLoad = false
    private var hasLocationPermission = false
    private var boundedSearchActive = false
    private var autoOpenSingleResult = false
    private var isFilterChanged = false
    private var showFavoriteMarkers = false
    private var viewType: MapViewType? = null
    private var lastRefreshTime: Long = 0
    lateinit var networkService: NetworkService
    private var locationTracker: LocationHelper? = null
    private var balloonFactory: PropertyBalloonRenderer? = null
    private var pendingLoadCount = 0

    protected val brand: BrandConfig by lazy { BrandConfig.getInstance() }

    private val mapViewModel: MapActivityViewModel by viewModels()
    private val searchViewModel: SearchSuggestionsViewModel by viewModels()

    protected enum class MapViewType {
        MAP, LIST, BOTH
    }

    companion object {
        private fun selectAnnotation(activity: MapActivity, annotation: HomeAnnotation?) {
            val fragment = activity.mapFragment
            // Marker lookup is skipped unless the fragment is attached, so no selection happens
            // before it is added.
            if (fragment != null && fragment.isAdded) {
                val marker = activity.mapFragment?.findMarker(annotation)
                if (marker != null) {
                    activity.mapFragment?.selectMarker(marker)
                    activity.onMarkerClicked(marker)
                }
            }
        }

        private fun clearActivityFeedNotifications(view: View?) {
            ActivityFeedNotificationUtil.pushTestNotification()
        }

        // Applies criteria picked from search suggestions, except the current-location entry
        private fun applySearchCriteria(activity: MapActivity, criteria: FilterCriteria?) {
            if (criteria != null) {
                val searchItem: MraSearchItem? = criteria.searchItem
                // A null searchItem still passes this check, because only the current-location
                // type is excluded.
                if (searchItem?.type != HomeOptions.SearchItem.CURRENT_LOCATION) {
                    activity.syncMapAndCriteria(criteria)
                    // The map and criteria are synced and the map state is reset before the flag
                    // is set and the search runs. The search then starts from the synced state.
                    activity.resetMapState(false)
                    activity.searchCriteriaApplied = true
                    activity.applyAndSearch(criteria)
                }
            }
        }

        private fun refreshSelectedAnnotation(activity: MapActivity) {
            // Refresh runs only if a marker is selected on the map or an annotation was
            // remembered. The remembered annotation takes priority over the map's own selection.
            if (activity.mapFragment?.hasMarkerSelected() == true || activity.selectedAnnotation != null) {
                var annotation = activity.selectedAnnotation
                if (annotation == null) {
                    val selectedMarker = activity.mapFragment?.getSelectedMarker()
                    annotation = selectedMarker?.getData() as? HomeAnnotation
                }
                val marker = if (annotation != null) activity.mapFragment?.findMarker(annotation) else null
                if (marker != null) {
                    activity.mapFragment?.selectMarker(marker)
                    activity.onMarkerClicked(marker)
                } else {
                    activity.mapFragment?.deselectMarker()
                }
            }
            // The remembered annotation is cleared on every call, so it is applied at most once.
            activity.selectedAnnotation = null
        }

        private fun openDrawerNow(drawer: DrawerLayout, gravity: Int) {
            drawer.closeDrawers()
            drawer.openDrawer(gravity)
        }

        private fun showTapTargets(
            activity: MapActivity,
            events: ObservableList<Event<AppConfigQuery.Overlay>?>?
        ) {
            if (events == null) {
                return
            }
            for (event in events) {
                if (event == null) {
                    continue
                }
                val overlay = event.getContent() ?: continue

                // Overlays already marked as seen are never shown again.
                if (overlay.getSeen() == true) {
                    continue
                }

                val targetView: View? = when (overlay.getTarget()) {
                    "activity_feed" -> {
                        activity.binding.bottomNavigation?.children?.firstOrNull()?.let { rootView ->
                            (rootView as? ViewGroup)?.children?.find { v ->
                                v.id == R.id.btn_footer_activity_feed
                            }
                        }?.takeIf { ActivityFeedViewModel.isNew() }
                    }
                    else -> null
                }

                if (targetView != null) {
                    TapTargetView.showFor(
                        activity,
                        TapTarget.forView(targetView, overlay.getTitle(), overlay.getBody())
                            .cancelable(false)
                            .targetRadius(28),
                        object : TapTargetView.Listener() {
                            override fun onTargetClick(view: TapTargetView) {
                                super.onTargetClick(view)
                                // The seen time is recorded on both target click and dismissal.
                                // Only a click also opens the activity feed.
                                activity.mapViewModel.overlaySeenTimes[overlay] = System.currentTimeMillis()
                                if (overlay.getTarget() == "activity_feed") {
                                    activity.openActivityFeed()
                                }
                            }

                            override fun onTargetDismissed(view: TapTargetView, userInitiated: Boolean) {
                                super.onTargetDismissed(view, userInitiated)
                                activity.mapViewModel.overlaySeenTimes[overlay] = System.currentTimeMillis()
                            }
                        }
                    )
                    // The overlay is marked as seen as soon as it is shown, whether or not the
                    // user interacts with it.
                    activity.mapViewModel.markOverlaySeen(overlay)
                }
            }
        }

        private fun applyWindowInsets(activity: MapActivity, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val statusBarHeight = insets.systemWindowInsetTop
            val menuLayout = activity.findViewById<NavigationMenuView>(R.id.navigation_menu)
            // The status bar height is applied as an offset to the menu, the navigation bar and
            // the account view. Each of those views may be absent in a given layout.
            menuLayout?.addAgentContainerOffset(statusBarHeight)
            activity.navigationBar?.adjustHeight(statusBarHeight)
            activity.findViewById<UserAccountView>(R.id.user_account_view)
                ?.shiftPadding(statusBarHeight)
            ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(android.R.id.content), null)
            return insets
        }
    }

    private fun openAgentWebsite(agent: Agent) {
        KeyboardUtil.hideKeyboard(findViewById<View>(android.R.id.content))
        val fragment = WebFragment.newInstance(agent.getUrl())
        FragmentUtils.showFragment(supportFragmentManager, fragment)
    }

    private fun showMarkerBalloon(marker: MapMarker<*>?) {
        if (balloonFactory != null && mapFragment != null) {
            val panel = findPropertyListPane()
            // The balloon is rendered as "selected" only when the property list pane exists and
            // its anchor index is above 0. A missing pane or index 0 renders it unselected.
            val selected = panel != null && panel.getCurrentAnchorIndex() > 0
            val annotation = marker?.getData() as? HomeAnnotation
            // Markers whose data is not a HomeAnnotation get a null balloon view, but they are
            // still selected and passed to showBalloon.
            val v = if (annotation != null) balloonFactory?.obtainView(annotation, selected) else null
            mapFragment?.selectMarker(marker)
            mapFragment?.showBalloon(marker, v)
        }
    }

    private fun openBookAShowing() {
        val username = BaseApplication.getPreferences().getString("mlsCredentialsUsername", "")
        val showingUrl = brand.getString("mraBookAShowingUrl")
        // Both the configured URL and the stored username must be non-empty. Otherwise a toast is
        // shown and nothing opens.
        if (!TextUtils.isEmpty(showingUrl) && !TextUtils.isEmpty(username)) {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("com.aldevex.URL", "$showingUrl?agentusername=$username")
            startActivity(intent)
        } else {
            Logger.d("Either the username or Showing URL was empty. Both are required for the showing service to properly work.")
            Toast.makeText(this, "There was an error trying to load the service. Please try again.", Toast.LENGTH_SHORT)
                .show()
        }
    }

    @SuppressLint("RestrictedApi")
    private fun openListingDetails(annotation: HomeAnnotation) {
        val intent = Intent(this, ListingDetailsActivity::class.java)
        intent.putExtra("com.aldevex.URL", annotation.propertyUrlForAgent)
        intent.putExtra("com.aldevex.ANNOTATION", annotation)
        // Request code 51 identifies the listing-details result. Chat uses 100 and augmented
        // reality uses 7.
        startActivityForResult(intent, 51, createActivityOptions())

        HsAnalytics.trackEventFull(
            "ldp",
            "open ldp",
            "from map",
            "ViewListingDetails",
            null,
            annotation
        )
        HsAnalytics.trackSegmentEvent(
            AnalyticsEvent.withListing(
                "Connect LDP Opened",
                annotation,
                "source",
                "map"
            )
        )
    }

    @SuppressLint("RestrictedApi")
    private fun openChat(selectedConversation: String?) {
        val tablet = findViewById<UserAccountView>(R.id.user_account_view)
        // The tablet chat container is chosen when the layout contains the user account view.
        // Without that view, the phone container is used.
        val intent = if (tablet != null) Intent(
            this,
            ChatContainerTabletActivity::class.java
        ) else Intent(this, ChatContainerActivity::class.java)
        intent.putExtra("selectedConversation", selectedConversation)
        startActivityForResult(intent, 100, createActivityOptions())
        HsAnalytics.trackEventFull("chat", "open conversation list", "from map")
    }

    private fun showSaveSearchDialog() {
        val dialog = SaveSearchDialogFragment.newInstance(currentCriteria, "from map")
        dialog.setOnSearchSavedListener(object : SaveSearchDialogFragment.OnSearchSavedListener {
            override fun onSearchSaved(searchId: String) {
                // After a successful save, the anchor view is removed from layout.
                anchorView?.visibility = View.GONE
            }
        })
        FragmentUtils.addFragment(supportFragmentManager, dialog)
    }

    private fun openCommuteTime() {
        // The dirty state is updated before the commute fragment is created, so the fragment sees
        // it.
        CommuteTimeManager.getCurrentInstance().updateDirtyState()

        val commuteFragment = CommuteTimeFragment.newInstance()
        FragmentUtils.showFragment(supportFragmentManager, commuteFragment)
    }

    private fun startLocationUpdates() {
        val tracker = locationTracker
        if (tracker != null) {
            try {
                tracker.startLocationUpdates()
                // The permission flag is set only after updates start without throwing.
                this.hasLocationPermission = true
            } catch (e: PermissionDeniedException) {
                val neededPermissions = e.neededPermissions
                // When permission is denied, the request is issued with request code 1 and updates
                // are not started.
                PermissionHelper.requestPermissions(this, null, 1, *neededPermissions)
            }
        }
    }

    private fun showContactOption(option: ContactMenuOption?) {
        val tablet = findViewById<UserAccountView?>(R.id.user_account_view)
        if (tablet != null) {
            tablet.showOption(option)
        }
    }

    private fun setNoConnectionMessage(noConnection: Boolean) {
        val noConnectionView = findViewById<View?>(R.id.no_connection_message)
        if (noConnectionView != null) {
            if (noConnection) {
                // The view only changes when its visibility differs from the target state, so
                // repeated calls with the same value do not animate again.
                if (noConnectionView.visibility == View.VISIBLE) {
                    ViewUtils.collapseView(noConnectionView, true)
                }
            } else {
                if (noConnectionView.visibility == View.GONE) {
                    ViewUtils.expandView(noConnectionView)
                }
            }
        }
    }

    private fun stopLocationUpdates() {
        locationTracker?.stopUpdates()
        mapFragment?.setMyLocationEnabled(false)
        hasLocationPermission = false
    }

    private fun editAgentProfile() {
        val agentProfile = AgentProfileFragment.newInstance()
        FragmentUtils.showFragment(supportFragmentManager, agentProfile)
        // The edit profile fragment is shown after the agent profile fragment, so it is added
        // second.
        val editProfile = EditProfileFragment.newInstance()
        FragmentUtils.showFragment(supportFragmentManager, editProfile)
        HsAnalytics.trackEventFull("agent branding", "edit my profile", AnalyticsLabels.currentLabel())
    }

    private fun showMapControls(show: Boolean) {
        val footer = findViewById<MapFooterView?>(R.id.map_footer_button_bar)
        footer?.setDrawToolsVisible(show)
        mapFragment?.setDrawToolsVisible(show)
    }

    private fun applyFilterCriteria(criteria: FilterCriteria) {
        val fragment = mapFragment
        if (fragment != null) {
            // A null polygon list is passed as empty, which clears any regions drawn earlier.
            fragment.setPolygonRegions(criteria.mapPolygonRegions ?: emptyList())
        }
        mapFragment?.redrawPolygons()
        // The zoom to the polygon regions happens only the first time. After that,
        // mapLocationInitialized stays true and later criteria keep the current viewport.
        if (!mapLocationInitialized) {
            mapFragment?.zoomToRegions()
            // Location updates stop here, which also disables the my-location layer and clears
            // hasLocationPermission.
            stopLocationUpdates()
        }
        mapLocationInitialized = true
    }

    private fun openFavorites() {
        // Login is required only when the user is neither authenticated nor logged in and the
        // brand defines registration fields. In every other case the list opens directly.
        if (!SecurityManager.isAuthenticated() && !SessionHelper.isLoggedIn()
            && BrandConfig.getInstance()
                .hasKey("mraUserRegistrationFieldList")
        ) {
            showLoginDialog(false)
        } else {
            val dialog = MyAccountDialogFragment.newInstance(MyAccountDialogFragment.PropertyListType.FAVORITES)
            FragmentUtils.showFragment(supportFragmentManager, dialog)
        }
    }

    private fun toggleMapSelected(view: View?) {
        if (view != null) {
            // The view's current selected state decides whether map mode is on.
            setMapSelected(view.isSelected)
        }
    }

    private fun addAnnotationToMap(annotation: HomeAnnotation): Boolean {
        val coordinate: Coordinate = annotation.coordinate
        val latitude = coordinate.latitude
        val longitude = coordinate.longitude
        // The favorite styling applies only while showFavoriteMarkers is on, even if the listing
        // is a favorite.
        val isFavorite = showFavoriteMarkers && FavoriteManager.getInstance().isFavorite(annotation.mls)
        val isHidden = HiddenListingManager.getInstance().isHidden(annotation.mls)
        val markerColor = getMarkerColor(annotation)

        var result = false

        // A marker color of 0 means the listing gets no marker. The method returns false without
        // touching the map, and hidden listings are skipped the same way.
        if (markerColor == 0) {
            return result
        }

        // Hidden listings take the hidden color pair. The original markerColor is still passed
        // separately to addMarker.
        val color = if (isHidden) hiddenMarkerColor else markerColor
        val textColor = if (isHidden) hiddenMarkerTextColor else contrastingTextColor(annotation)
        val fragment = mapFragment
        if (fragment != null) {
            result = fragment.addMarker(
                latitude, longitude, annotation, getMarkerPrice(
                    annotation
                ), color, textColor, markerColor, isFavorite, isFilterChanged, firstLoad,
                isCachedMarkerCurrent(annotation)
            )
        }

        return result
    }

    private fun openHiddenHomes() {
        if (!SecurityManager.isAuthenticated() && !SessionHelper.isLoggedIn()
            && BrandConfig.getInstance()
                .hasKey("mraUserRegistrationFieldList")
        ) {
            showLoginDialog(false)
        } else {
            val dialog = MyAccountDialogFragment.newInstance(MyAccountDialogFragment.PropertyListType.HIDDEN_HOMES)
            FragmentUtils.showFragment(supportFragmentManager, dialog)
        }
    }

    private fun toggleDrawer(gravity: Int) {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer == null) return
        if (drawer.isDrawerOpen(gravity)) {
            drawer.closeDrawer(gravity)
        } else {
            // When the drawer is closed, opening is posted to the drawer's queue instead of run
            // inline. When it is open, it is closed immediately.
            drawer.post(Runnable { openDrawerNow(drawer, gravity) })
        }
    }

    private fun setMapSelected(mapSelected: Boolean) {
        val mapFragment = mapFragment
        if (mapFragment != null) {
            if (mapSelected) {
                clearBoundedSearch()
                // While the map is selected, any bounded search is cleared and annotation loading
                // stops.
                this.mapFragment?.stopGettingAnnotations()
            } else {
                // When the map is deselected, drawing is cancelled before zooming to the loaded
                // annotations.
                mapFragment.cancelDrawing()
                this.mapFragment?.zoomToAvailableAnnotations()
            }
            // The draw tools in the footer and on the map follow the selection state together.
            showMapControls(mapSelected)
        }
    }

    private fun shouldUpdateZoom(currentCriteria: FilterCriteria): Boolean {
        // Zoom updates when the last refresh is more than 200 ms old, or always when the criteria
        // enable zoom enhancements. For example, with lastRefreshTime 1000 and now 1150, 1000 <
        // 950 is false, so without the flag this returns false.
        return lastRefreshTime < System.currentTimeMillis() - 200 || currentCriteria.getBooleanValue(
            "mraEnableZoomLevelEnhancements"
        )
    }

    @SuppressLint("RestrictedApi")
    private fun openAugmentedReality() {
        val intent = Intent(this, HomeSpotterActivity::class.java)
        startActivityForResult(intent, 7, createActivityOptions())
        HsAnalytics.trackEventFull("augmented reality", "open spot", "from map")
    }

    private fun setMapViewVisible(visible: Boolean) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction().setTransition(4099)

        // If the fragment to show is null, the method returns before committing, so viewType keeps
        // its old value.
        val visibleFragment: BaseListFragment = (if (visible) mapFragment else listFragment) ?: return
        val shownTransaction = transaction.show(visibleFragment)

        // If the fragment to hide is null, the show step is also never committed, because nothing
        // reaches the commit.
        val hiddenFragment: BaseListFragment = (if (visible) listFragment else mapFragment) ?: return
        shownTransaction.hide(hiddenFragment).commit()
        viewType = if (visible) MapViewType.MAP else MapViewType.LIST
    }
}
