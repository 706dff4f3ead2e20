package com.aldevex.activities

import android.Manifest
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.Menu
import android.view.View
import androidx.activity.viewModels
import boundary.BoundaryTask
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.analytics.HsAnalytics
import com.aldevex.commute.CommuteTimeManager
import com.aldevex.commute.models.CommuteTime
import com.aldevex.db.network.NetworkService
import com.aldevex.events.AccountEvent
import com.aldevex.events.CommuteTimeEvent
import com.aldevex.fragments.AccountLoginDialogFragment
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MraMapFragment
import com.aldevex.fragments.PropertyListFragment
import com.aldevex.fragments.RegisterDialogFragment
import com.aldevex.fragments.SavedSearchesFragment
import com.aldevex.fragments.SearchCriteriaFragment
import com.aldevex.fragments.SearchSuggestionsFragment
import com.aldevex.fragments.ShareAppFragment
import com.aldevex.fragments.SignInDialogFragment
import com.aldevex.maps.MapProvider
import com.aldevex.models.DeepLink
import com.aldevex.search.AnnotationMarker
import com.aldevex.search.Coordinate
import com.aldevex.search.CoordinateRegionMinMax
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeAnnotationSearchCallback
import com.aldevex.search.HomeOptions
import com.aldevex.search.MapSearchController
import com.aldevex.search.SearchCriteriaFactory
import com.aldevex.security.SecurityManager
import com.aldevex.util.DeepLinkUtils
import com.aldevex.util.LocationHelper
import com.aldevex.util.UrlUtils
import com.aldevex.viewmodel.MapActivityViewModel
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import com.aldevex.viewmodel.SearchSuggestionsViewModelFactory
import com.aldevex.viewmodel.ToolbarViewModel
import com.aldevex.views.ContactMenuOption
import com.aldevex.views.ContactMenuView
import com.aldevex.views.NavigationMenuView
import com.aldevex.views.UserAccountView
import com.aldevex.widgets.NavigationBar
import com.aldevex.widgets.StatusBarView
import app.brand.BrandConfig
import app.databinding.ActivityMapBinding
import app.listings.HiddenListingManager
import app.listings.SessionHelper
import mapballoon.PropertyBalloonRenderer

open class MapActivity : CustomTabsActivity(), HomeAnnotationSearchCallback, MraMapFragment.MapListener,
    NavigationBar.NavigationBarListener {
    protected enum class MapViewType {
        MAP, LIST, BOTH
    }

    private var annotations: List<HomeAnnotation>? = null
    private var pendingAnnotations: List<HomeAnnotation>? = null
    private var annotationsById: LinkedHashMap<String, AnnotationMarker>? = null
    private var selectedAnnotation: HomeAnnotation? = null
    private var autoOpenSingleResult = false
    private var boundedSearchActive = false
    private var firstLoad = false
    private var hasLocationPermission = false
    private var mapLocationInitialized = false
    private var isListVisible = false
    private var isMapReady = false
    private var isFilterChanged = false
    private var isRefreshing = false
    private var listPosition = 0
    private var viewType: MapViewType? = null
    private var lastRefreshTime: Long = 0
    private var lastZoom = 0f
    private var panePosition = 0
    private var binding: ActivityMapBinding? = null
    private var statusBar: StatusBarView? = null
    private var drawerToggle: androidx.appcompat.app.ActionBarDrawerToggle? = null
    private var navigationBar: NavigationBar? = null
    private var contactMenuView: ContactMenuView? = null
    private var anchorView: View? = null
    private var optionsMenu: Menu? = null
    private var mapFragment: MraMapFragment? = null
    private var listFragment: PropertyListFragment? = null
    private var searchEngine: MapSearchController? = null
    private var searchCriteriaFragment: SearchCriteriaFragment? = null
    private var boundaryTask: BoundaryTask? = null
    private var notificationPermissionPending = false
    private var connectivityReceiver: BroadcastReceiver? = null

    @JvmField
    var networkService: NetworkService? = null
    private var locationTracker: LocationHelper? = null
    private var coordinate: Coordinate? = null
    private var annotationViewFactory: PropertyBalloonRenderer? = null
    private var pendingCount = 0
    protected val brand: BrandConfig by lazy { BrandConfig.getInstance() }
    private val searchSuggestionsViewModel: Lazy<SearchSuggestionsViewModel> =
        viewModels<SearchSuggestionsViewModel> {
            // The suggestions view model starts from the criteria passed in the launching intent,
            // which may be null.
            val initialCriteria: FilterCriteria? =
                intent.getParcelableExtra("filter_criteria")
            SearchSuggestionsViewModelFactory(initialCriteria)
        }

    private val mapActivityViewModel: Lazy<MapActivityViewModel> = viewModels<MapActivityViewModel>()
    private val toolbarViewModel: Lazy<ToolbarViewModel> = viewModels<ToolbarViewModel>()
    private val layoutListener by lazy { KeyboardVisibilityListener(this) }

    /**
     * False when there is no location or when the brand defines no "mraMarketDefaultRegion".
     */
    private fun isWithinDefaultRegion(location: Location?): Boolean {
        val region: CoordinateRegionMinMax? =
            brand.getMinMaxRegion("mraMarketDefaultRegion")
        return location != null && region != null && region.contains(
            location.latitude,
            location.longitude
        )
    }

    private fun handleMapShowingExtra(intent: Intent) {
        if (intent.hasExtra("mapShowing")) {
            setMapViewVisible(intent.getBooleanExtra("mapShowing", true))
        }
    }

    private fun applyFilterFromIntent(intent: Intent) {
        if (intent.hasExtra("filter_criteria")) {
            // A missing or unreadable parcel leaves the current criteria unchanged.
            val criteria: FilterCriteria =
                intent.getParcelableExtra("filter_criteria") ?: return
            getSearchViewModel().getCriteria().setValue(criteria)
        }
    }

    private fun handleSearchIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            // A non-null USER_QUERY is skipped here, so only searches that carry just QUERY are
            // handled.
            if (query != null && intent.getStringExtra(SearchManager.USER_QUERY) == null) {
                // If the suggestions screen is already open the query is pushed into its view
                // model, and only when it differs, so an unchanged query does not trigger another
                // update.
                if (isNewSearchVisible()) {
                    if (getSearchViewModel().getQuery().value != query) {
                        getSearchViewModel().getQuery().setValue(query)
                    }
                } else {
                    enterSearchUi(query, true)
                }
            }
        }
    }

    /**
     * A chat deep link parcel takes priority; otherwise the intent's data URI is handled, which
     * may be null.
     */
    private fun handleChatDeepLink(intent: Intent?) {
        if (intent == null) {
            return
        }
        val chatLink: DeepLink? = intent.getParcelableExtra("chatDeepLink")
        if (chatLink != null) {
            DeepLinkUtils.handleDeepLink(chatLink)
        } else {
            DeepLinkUtils.handleUri(intent.data)
        }
    }

    private fun updateFavoritesMode(criteria: FilterCriteria?) {
        // Without editing rights the anchor is always hidden; with them it shows only for a saved
        // search.
        if (anchorView != null) {
            if (UrlUtils.canEditSavedSearches()) {
                val anchor = anchorView
                anchor?.visibility =
                    if (UrlUtils.isSavedSearch(criteria)) View.VISIBLE else View.GONE
            } else {
                anchorView?.visibility = View.GONE
            }
        }
    }

    // Stops following the user's location once a search for specific listings is made.
    private fun cancelAutoLocate(filterCriteria: FilterCriteria) {
        if (mapFragment != null) {
            val propertyUids: List<String?> = filterCriteria.propertyUids
            val mlsNumbers: List<String?> = filterCriteria.mlsNumbers
            // Applies only while autoOpenSingleResult is set; any of these targeted criteria turns
            // it off, so later location fixes no longer move the map away from the requested
            // listings.
            if (autoOpenSingleResult && (filterCriteria.isFavoritesOnly || filterCriteria.isHiddenListingsOnly || !TextUtils.isEmpty(
                    filterCriteria.agent
                ) || !TextUtils.isEmpty(filterCriteria.mlsNumber) || !TextUtils.isEmpty(filterCriteria.locationSearchAddress) || !TextUtils.isEmpty(
                    filterCriteria.savedSearchId
                ) || propertyUids.isNotEmpty() || mlsNumbers.isNotEmpty())
            ) {
                mapFragment?.stopFollowingLocation()
                autoOpenSingleResult = false
                stopLocationUpdates()
            }
        }
    }

    /**
     * Pending requests are cancelled before the search fields are reset and submitted, so old
     * results cannot land on the cleared map.
     */
    private fun resetSearch(includeAnnotations: Boolean) {
        mapFragment?.clearMarkers()
        cancelPendingRequests()
        if (includeAnnotations) {
            val filterCriteria = currentCriteria()
            filterCriteria.resetSearchItemFields()
            submitFilterCriteria(filterCriteria)
        }
        boundedSearchActive = false
    }

    /**
     * Restores default criteria but keeps map search mode over the last map area, then clears the
     * selection; a new search runs only when includeAnnotations is true.
     */
    private fun resetSearch2(includeAnnotations: Boolean) {
        val filterCriteria = currentCriteria()
        filterCriteria.setDefaultValues()
        filterCriteria.locationSearchType = HomeOptions.SearchType.LAST_MAP
        filterCriteria.mapSearchMode = true
        submitFilterCriteria(filterCriteria)
        mapFragment?.clearSelection()
        if (includeAnnotations) {
            performSearch(filterCriteria)
        }
    }

    /**
     * Returns false, after showing the agent-only notice, when the brand limits access to agents
     * and the user is not one.
     */
    private fun checkAgentAccess(): Boolean {
        if (brand.getBoolean("mraAgentAccessOnly") && !SecurityManager.isAgent()) {
            showAgentAccessOnly()
            return false
        }
        return true
    }

    /**
     * Does nothing until the map fragment exists.
     */
    private fun resetMapState(clearAnnotations: Boolean) {
        if (mapFragment != null) {
            resetSearch(clearAnnotations)
            hideMapFooter()
            updateNavigationMenu()
            FragmentUtils.clearBackStack(supportFragmentManager)
            mapFragment?.clearSelection()
        }
    }

    private fun createMapFragment(): MraMapFragment {
        // If no map provider can be used and the app cannot run without maps, the activity closes
        // itself.
        return MapProvider.newMapFragment(MapProvider.resolve(this) { _ ->
            if (!BaseApplication.canRunWithoutMaps()) {
                finish()
            }
        })
    }

    /**
     * Sign-out comes first so the default criteria and account menus built afterwards reflect a
     * signed-out user.
     */
    private fun resetSearchState() {
        SecurityManager.getInstance().signOut()
        resetSearch2(true)
        val suggestionsFragment: SearchSuggestionsFragment? = FragmentUtils.findFragment(
            supportFragmentManager, "new_search"
        ) as SearchSuggestionsFragment?
        if (suggestionsFragment != null) {
            suggestionsFragment.clearQuery()
        }
        cancelPendingRequests()
        if (annotationsById != null) {
            annotationsById!!.clear()
        }
        endDrawMode()
        if (contactMenuView != null) {
            contactMenuView?.updateAccountState()
            contactMenuView?.refreshMenu()
        }
    }

    private fun requestNotificationPermission() {
        // The flag is set before any check and is cleared only in onNotificationPermissionResult,
        // so once the SDK or "do not ask again" early exit is taken, or the permission is already
        // granted, later calls do nothing for the life of this activity.
        if (!notificationPermissionPending) {
            notificationPermissionPending = true
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions never
            // show a prompt here.
            if (Build.VERSION.SDK_INT >= 33) {
                val prefs = BaseApplication.getPreferences()
                val doNotAskAgain =
                    prefs.getBoolean("notification_permission_do_not_ask_again", false)
                // Set by onNotificationPermissionDeclined when the user picks the negative button
                // in the rationale dialog; after that the system prompt is never launched again.
                if (doNotAskAgain) {
                    return
                }
                if (androidx.core.content.ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_DENIED
                ) {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity is started,
     * which the activity result API requires.
     */
    private val notificationPermissionLauncher = registerForActivityResult<String, Boolean>(
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) { result: Boolean ->
            onNotificationPermissionResult(this, result)
        }

    /**
     * The value 1 hides the map in the list fragment; any other value shows it.
     */
    private fun updateViewType(vt: Int) {
        if (listFragment != null) {
            listFragment?.setMapVisible(vt != 1)
        }
    }

    /**
     * Counts listings, not markers: an annotation with related listings counts as their number,
     * one without counts as 1, and null entries count as 0. For example, annotations with 3, 0 and
     * no related listings give 3 + 1 + 1 = 5.
     */
    private fun countAnnotations(annotations: List<HomeAnnotation?>?): Int {
        var count = 0
        if (annotations != null) {
            for (annotation in annotations) {
                if (annotation != null) {
                    val listings = annotation.relatedListings
                    if (listings == null || listings.isEmpty()) {
                        count++
                    } else {
                        count += listings.size
                    }
                }
            }
        }
        return count
    }

    private fun updateAnnotationMarker(annotation: HomeAnnotation) {
        val color = getMarkerColor(annotation)
        // A color of 0 means the annotation gets no marker.
        if (color != 0 && mapFragment != null) {
            mapFragment?.addMarker(
                annotation, getMarkerPrice(annotation), color, firstLoad,
                isCachedMarkerCurrent(annotation)
            )
        }
    }

    /**
     * When jump is false the marker is only drawn; when true it is also selected and handled as if
     * tapped.
     */
    private fun selectAnnotation(annotation: HomeAnnotation, jump: Boolean) {
        if (mapFragment != null) {
            updateAnnotationMarker(annotation)
            val crit = searchEngine?.getLastCriteria()
            // Hidden-listing and MLS number searches ask for listings explicitly, so hidden
            // listings are still shown for them.
            val skip_hidden_check =
                crit != null && (crit.isHiddenListingsOnly || crit.isMlsNumberSearch)
            // A hidden listing is not added to the map; with jump set any current selection is
            // cleared so nothing stays highlighted.
            if (HiddenListingManager.getInstance().isHidden(annotation.mls) && !skip_hidden_check) {
                if (jump) {
                    mapFragment?.selectMarker(null)
                    mapFragment?.clearSelection(false)
                }
            } else {
                addAnnotationToMap(annotation)
                if (!jump) {
                    return
                }
                val marker = mapFragment?.findMarker(annotation)
                if (marker != null) {
                    mapFragment?.selectMarker(marker)
                    onMarkerClicked(marker)
                }
            }
        }
    }

    private fun goToMyLocation() {
        startLocationUpdates()
    }

    private fun showAnnotations(annotations: List<HomeAnnotation>, clearMap: Boolean) {
        updateResults(annotations, clearMap, null)
    }

    /**
     * Without the account view, favorites are shown by filtering listings directly.
     */
    private fun showFavoritesMenu(noQuery: Boolean) {
        val view = findViewById<UserAccountView?>(R.id.user_account_view)
        if (view != null) {
            view.showOption(ContactMenuOption.Favorites)
        } else {
            applyListingsFilter(noQuery)
        }
    }

    private fun showAccountMenu() {
        val view = findViewById<UserAccountView?>(R.id.user_account_view)
        if (view != null) {
            if (UrlUtils.canEditSavedSearches()) {
                view.selectOption(ContactMenuOption.EditableSavedSearches)
            } else {
                view.selectOption(ContactMenuOption.SavedSearches)
            }
        }
        // The saved searches screen opens even when the account view is absent.
        val fragment: SavedSearchesFragment = SavedSearchesFragment.newInstance()
        FragmentUtils.showFragment(supportFragmentManager, fragment)
    }

    private fun createListFragment(): PropertyListFragment {
        return PropertyListFragment.newInstance(BaseApplication.isTablet)
    }

    /**
     * The back stack is cleared first so the nearby results are not hidden behind an open screen.
     */
    private fun searchNearby() {
        FragmentUtils.clearBackStack(supportFragmentManager)
        val searchNearbyCriteria =
            SearchCriteriaFactory.currentLocationCriteria(currentCriteria())
        submitFilterCriteria(searchNearbyCriteria)
        performSearch(searchNearbyCriteria)
        onEvent(MraMapFragment.MapEvent(null, MraMapFragment.EventType.MyLocation))
    }

    /**
     * Leaving list-only view shows the map again even when there is no bounded search to clear.
     */
    private fun clearBoundedSearch() {
        if (viewType == MapViewType.LIST) {
            setMapViewVisible(true)
        }
        if (!currentCriteria().isBoundedSearch) {
            return
        }
        clearDrawTools()
        val filterCriteria = currentCriteria()
        filterCriteria.isBoundedSearch = false
        submitFilterCriteria(filterCriteria)
        setStatusBarMessage(filterCriteria.searchTitle, filterCriteria.isBoundedSearch)
        boundedSearchActive = false
    }

    private fun updateNavigationMenu() {
        val navigationMenu = findViewById<NavigationMenuView?>(R.id.navigation_menu)
        navigationMenu?.selectButton(NavigationMenuView.MenuButton.Map)
    }

    /**
     * Signed-out users get a login dialog whose event carries the save-search action.
     */
    private fun requestSaveSearch() {
        if (!SessionHelper.isLoggedIn()) {
            val login =
                AccountLoginDialogFragment.newInstance(
                    AccountEvent(5, 0),
                    getString(R.string.save_search_login_message)
                )
            FragmentUtils.addDialog(supportFragmentManager, login)
        } else {
            showSaveSearch()
        }
    }

    /**
     * True selects saved favorites; false selects the user's own listings, keyed by agent id or
     * username as the brand setting picks, with an empty string when none is stored.
     */
    private fun applyListingsFilter(showLoginOrFavorites: Boolean) {
        val filterCriteria: FilterCriteria
        if (showLoginOrFavorites) {
            filterCriteria = SearchCriteriaFactory.getSavedListingsFilterCriteria()
            HsAnalytics.logEvent(
                "search",
                "saved favorites",
                "from menu"
            )
        } else {
            val usernameKey =
                if (brand.getBoolean("mraMyListingsUseAgentId")) "mraAgentId" else "username"
            // Assumes the preferences are always available; a null here throws.
            val savedAgent: String? = BaseApplication.getPreferences()!!.getString(usernameKey, "")
            filterCriteria = SearchCriteriaFactory.getMyListingsFilterCriteria(savedAgent)
        }
        getSearchViewModel().getCriteria().setValue(filterCriteria)
    }

    /**
     * Deep links and brands requiring manual login always go to the sign-in dialog instead of
     * favorites.
     */
    private fun showLoginOrMenu(isLoggedIn: Boolean, fromDeepLink: Boolean) {
        if (isLoggedIn) {
            FragmentUtils.clearBackStack(supportFragmentManager)
            if (fromDeepLink || brand.getBoolean("mraRequireManualLogin")) {
                showLoginDialog(false)
            } else {
                showFavorites()
            }
        } else {
            val register: RegisterDialogFragment =
                RegisterDialogFragment.newInstance()
            FragmentUtils.showFragment(supportFragmentManager, register)
        }
    }

    private fun showLoginDialog(showLogout: Boolean) {
        if (showLogout) {
            FragmentUtils.clearBackStack(supportFragmentManager)
            val navigationMenu: NavigationMenuView? =
                findViewById<NavigationMenuView?>(R.id.navigation_menu)
            if (navigationMenu != null) {
                navigationMenu.refreshAccount()
            } else {
                showFavorites()
            }
            if (contactMenuView != null) {
                contactMenuView?.updateAccountState()
                contactMenuView?.refreshMenu()
            }
        } else {
            // An existing sign-in dialog is reused so a second copy is not stacked.
            val existingDialog: SignInDialogFragment? = FragmentUtils.findFragment(
                supportFragmentManager, SignInDialogFragment.TAG
            ) as SignInDialogFragment?
            val dialogToShow: SignInDialogFragment =
                if (existingDialog != null) existingDialog else SignInDialogFragment.newInstance()
            FragmentUtils.showFragment(supportFragmentManager, dialogToShow)
        }
    }

    /**
     * Skipped when the share screen is already showing, to avoid duplicates.
     */
    private fun shareApp() {
        if (!FragmentUtils.isFragmentShown(
                supportFragmentManager,
                ShareAppFragment.TAG
            )
        ) {
            val fragment: ShareAppFragment = ShareAppFragment.newInstance("menu")
            FragmentUtils.showFragment(supportFragmentManager, fragment)
        }
    }

    // Re-applies the commute times that are active and have a result.
    private fun applyCommuteTimes() {
        val commuteTimes: List<CommuteTime?>? = CommuteTimeManager.getInstance().getCommuteTimes()
        if (commuteTimes != null) {
            val activeTimes = ArrayList<CommuteTime>()
            for (commuteTime in commuteTimes) {
                if (commuteTime != null && commuteTime.isActive() && commuteTime.hasResult()) {
                    activeTimes.add(commuteTime)
                }
            }
            onEvent(CommuteTimeEvent(CommuteTimeEvent.State.Apply, false, *activeTimes.toTypedArray()))
        }
    }

    companion object {
        private val TAG: String = MapActivity::class.java.simpleName
        private val PARCEL_BOUNDARY: String = "parcel_boundary"

        private fun onNotificationPermissionResult(
            thisActivity: MapActivity,
            isGranted: Boolean
        ) {
            thisActivity.notificationPermissionPending = false
            // A grant needs no follow-up; a denial shows a dialog that either opens the app's
            // notification settings or records "do not ask again".
            if (!isGranted) {
                com.google.android.material.dialog.MaterialAlertDialogBuilder(thisActivity, R.style.ThemeOverlay_Material_Dialog)
                    .setTitle(R.string.notification_permissions_dialog_title)
                    .setMessage(R.string.notification_permissions_dialog_text)
                    .setPositiveButton(R.string.notification_permissions_dialog_positive) { di, _ ->
                        openNotificationSettings(thisActivity, di)
                    }
                    .setNegativeButton(R.string.notification_permissions_dialog_negative) { di, _ -> onNotificationPermissionDeclined(di) }
                    .show()
            }
        }

        private fun openNotificationSettings(thisActivity: MapActivity, di: DialogInterface) {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            // The settings screen is a separate task from this app, so it is launched with
            // NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(
                Settings.EXTRA_APP_PACKAGE,
                BaseApplication.getApplication().packageName
            )
            thisActivity.startActivity(intent)
            di.dismiss()
        }

        /**
         * Persists the refusal so requestNotificationPermission returns early on every later call,
         * across restarts too.
         */
        private fun onNotificationPermissionDeclined(di: DialogInterface) {
            val editor: SharedPreferences.Editor = BaseApplication.getPreferences()!!.edit()
            editor.putBoolean(
                "notification_permission_do_not_ask_again",
                true
            )
            editor.apply()
            di.dismiss()
        }
    }
}
