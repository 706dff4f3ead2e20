/*
 * Runs the property search screen, showing results for one shared FilterCriteria
 * (searchViewModel.criteria) as markers in a map fragment and as rows in a list fragment. Handlers
 * change that criteria, resubmit it and call performSearch, which throttles the request and hands
 * it to MapSearchController. Results come back through processAnnotations and onLoaded, which
 * place markers via filterAnnotations and fill the list via updateResults. pendingAnnotations and
 * annotationsById hold marker state, and mapLocationInitialized gates the first map positioning.
 * Event-bus onEvent methods route menu, draw-tool, commute-time, account and deep-link actions
 * here.
 */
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
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import app.tasks.BoundaryTask
import com.aldevex.search.CoordinateRegionResponse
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
import com.aldevex.fragments.SavedSearchDownloadDialog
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
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.databinding.ActivityMapBinding
import app.listings.HiddenListingManager
import app.listings.SessionHelper
import mapballoon.PropertyBalloonRenderer
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.transition.TransitionManager
import app.agent2.HomeAnnotationCache
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.fragments.AppFeedbackFragment
import com.aldevex.util.NetworkUtils
import com.aldevex.util.ktx.getSearchTextView
import com.aldevex.views.MapFooterView
import logging.Logger
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.regex.Pattern
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.view.GravityCompat
import androidx.core.view.iterator
import coil.imageLoader
import coil.request.ImageRequest
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.apis.MraSearchItem
import com.aldevex.exceptions.PermissionDeniedException
import com.aldevex.search.CoordinateRegion
import com.aldevex.search.ThemeItem
import com.aldevex.util.PermissionHelper
import com.aldevex.util.RuntimeConfigUtil
import com.aldevex.util.ktx.getSearchIcon
import com.aldevex.viewmodel.AppUsageStore
import com.aldevex.viewmodel.UserLikesAppSentiment
import events.EventBus
import event.Event
import app.agent2.AgentBranding
import android.os.Handler
import android.text.Spanned
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.aldevex.activityfeed.ui.ActivityFeedActivity
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.fragments.AccountDetailFragment
import com.aldevex.fragments.AgentProfileFragment
import com.aldevex.fragments.AgentSearchFragment
import com.aldevex.models.Agent
import com.aldevex.search.PropertyField
import com.aldevex.ui.adapters.RecyclerAdapterToListAdapterWrapper
import com.aldevex.widgets.HorizontalSlidingPane
import dev.jaldalix.ktx.replaceItems
import ui.SearchSuggestionsAdapter
import kotlin.math.ceil
import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.ObservableList
import androidx.fragment.app.FragmentTransaction
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.aldevex.AppConfigQuery
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.fragments.BaseListFragment
import com.aldevex.fragments.CommuteTimeFragment
import com.aldevex.fragments.EditProfileFragment
import com.aldevex.fragments.MyAccountDialogFragment
import com.aldevex.fragments.SaveSearchDialogFragment
import com.aldevex.fragments.WebFragment
import com.aldevex.maps.MapMarker
import com.aldevex.util.ViewUtils
import app.listings.FavoriteManager
import com.aldevex.chat.ChatService
import com.aldevex.contacts.ui.ContactsActivity
import com.aldevex.fragments.MlsCartsDialogFragment
import com.aldevex.fragments.MortgageCalculatorFragment
import com.aldevex.maps.GeoJsonConverter
import com.aldevex.search.CoordinateRegionPolygon
import com.aldevex.util.ktx.attachSearchableInfo
import com.aldevex.util.ktx.clearInnerMargins
import com.aldevex.util.ktx.containsElement
import com.aldevex.util.ktx.getCloseButton
import com.aldevex.util.ktx.setCloseIcon
import com.aldevex.util.ktx.tintIcons
import android.content.Context
import android.view.Gravity
import androidx.core.view.ViewCompat
import com.aldevex.commute.CommuteTimeHelper
import com.aldevex.events.AnnotationEvent
import com.aldevex.util.KeyboardUtils
import com.aldevex.widgets.NavigationBar.NavigationBarListener
import mapballoon.AnnotationViewHelperFactory
import navigation.NavigationHelper
import kotlin.math.absoluteValue
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.FragmentManager
import com.aldevex.events.AgentEvent
import com.aldevex.events.SaveToEvent
import com.aldevex.events.UserAccountEvent
import com.aldevex.fragments.MapLegendFragment
import com.aldevex.fragments.OnboardingTutorialFragment
import com.aldevex.listingdetails.events.WidgetActionEvent
import com.aldevex.util.SortUtil
import io.intercom.android.sdk.Intercom
import events.ErrorEvent
import events.NavigationButtonEvent
import events.StartupStatusEvent
import events.TitleChangeEvent
import events.SessionResetEvent
import app.cyvelia.ChatActions
import prefs.AppPreferences
import android.view.MenuItem
import com.aldevex.search.SortField
import com.aldevex.util.AnnotationSorter
import com.aldevex.util.ktx.getContentView

/**
 * Acts as the search controller's result callback, the map fragment's listener and the navigation
 * bar's listener at once. Subclasses can change marker colour and price text through
 * getMarkerColor and getMarkerPrice, and can react through onTooManyPropertySearchResults and
 * onMapSetup.
 */
open class MapActivity : CustomTabsActivity(), HomeAnnotationSearchCallback, MraMapFragment.MapListener,
    NavigationBar.NavigationBarListener {
    /**
     * Only MAP and LIST are assigned in this class, by onCreate and setMapViewVisible.
     * onSaveInstanceState stores the value as the mapShowing flag, which is true only for MAP.
     */
    protected enum class MapViewType {
        MAP, LIST, BOTH
    }

    /**
     * Latest full result list, replaced in onLoaded. It is not put in the saved-instance bundle:
     * onSaveInstanceState hands it to HomeAnnotationCache and restoreState reads it back from
     * there. resetForAgent clears it, onTooManyPropertySearchResults empties it, and
     * onActivityResult trims newly hidden listings from it.
     */
    protected var annotations: MutableList<HomeAnnotation>? = null
        private set

    /**
     * Annotations that filterAnnotations last kept on the map. Each filter run replaces the whole
     * content and cancelPendingRequests empties it. A result that is already in here is kept
     * without being added to the map again.
     */
    private var pendingAnnotations: MutableList<HomeAnnotation>? = null
    /**
     * Marker snapshots keyed by MLS number. They are loaded from shared preferences in onCreate,
     * added to in onMarkerClicked and written back in onStop. isCachedMarkerCurrent drops an entry
     * once its listing's price or status no longer matches.
     */
    private var annotationsById: LinkedHashMap<String, AnnotationMarker>? = null
    /**
     * Annotation to re-select after results arrive. It is restored from the bundle, used by
     * showSelectedAnnotation on every region change, and set back to null by
     * refreshSelectedAnnotation once the list finishes sorting. performSearch keeps the map's
     * marker selection only while this is set.
     */
    private var selectedAnnotation: HomeAnnotation? = null
    /**
     * When true and a search returns exactly one listing, onLoaded schedules that listing's
     * preview. Saved, bounded, polygon and specific-listing searches set it, and search criteria
     * events recompute it.
     */
    private var autoOpenSingleResult = false
    /**
     * True from applyBoundedSearch until resetSearch or clearBoundedSearch.
     * onEvent(SearchCriteriaEvent) reads it to decide whether a new bounded search first resets
     * the old markers or only clears the polygons.
     */
    private var boundedSearchActive = false
    /**
     * Holds whether the region last seen by filterAnnotations was zoomed out, meaning its latitude
     * span was at or above the threshold used there. A change in this value cancels pending
     * markers. The flag is also passed to addMarker and compared in onRegionChanged.
     */
    private var firstLoad = false
    /**
     * Set when startLocationUpdates succeeds and cleared by stopLocationUpdates. onResume restarts
     * updates only while it is true.
     */
    private var hasLocationPermission = false
    /**
     * Once true, onResume and onFragmentAttached skip restoreMapRegion, and applyFilterCriteria
     * stops zooming to polygons. A user pan, restoreMapRegion or the first polygon zoom sets it.
     * It is saved in the bundle, and onPause recomputes it from whether the map has a region.
     */
    private var mapLocationInitialized = false
    private var isListVisible = false
    /**
     * False until the first onLoaded. While it is false, onRegionChanged takes the re-search
     * branch for every region change.
     */
    private var isMapReady = false
    private var isFilterChanged = false
    private var isRefreshing = false
    private var listPosition = 0
    /**
     * Updated only when setMapViewVisible commits a switch. onBackPressed returns from LIST to the
     * map, and the Info legend is told whether the list is showing.
     */
    private var viewType: MapViewType? = null
    /**
     * Wall-clock milliseconds of the last search that performSearch issued. shouldUpdateZoom drops
     * searches within 200 ms of it. The value -1 passes that check and also makes performSearch
     * ask searchCriteriaForced to force the search. Example: onCreate stores the current time, so
     * a performSearch 100 ms later is skipped unless the criteria enable zoom-level enhancements.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Zoom of the last region change that led to a re-search; onRegionChanged compares the next
     * zoom with it.
     */
    private var lastZoom = 0f
    private var panePosition = 0
    /**
     * Provides convenient access to views.
     */
    internal lateinit var binding: ActivityMapBinding
    private var statusBar: StatusBarView? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    internal var navigationBar: NavigationBar? = null
        private set

    internal var contactMenuView: ContactMenuView? = null
        private set

    /**
     * Save-search button found in showSaveSearchButton. updateFavoritesMode sets its visibility
     * after each load. The search UI hides it, and a successful save hides it again.
     */
    private var anchorView: View? = null
    /**
     * Kept from onCreateOptionsMenu so that the filter item can be hidden, shown or disabled
     * later. Every use is null-safe, so those changes are skipped until the menu exists.
     */
    private var optionsMenu: Menu? = null
    /**
     * Map fragment.
     */
    protected var mapFragment: MraMapFragment? = null
        private set

    /**
     * Listview fragment.
     */
    protected var listFragment: PropertyListFragment? = null
        private set

    /**
     * Created in onCreate. The activity is its listener only between onResume and onPause, where
     * setListener is called with this and then with null.
     */
    private var searchEngine: MapSearchController? = null
    private var searchCriteriaFragment: SearchCriteriaFragment? = null
    /**
     * Boundary load in flight. loadBoundaries cancels it before starting a new one, and the result
     * callback sets it back to null.
     */
    private var boundaryTask: BoundaryTask? = null
    /**
     * Stops the notification request from launching twice. Only onNotificationPermissionResult
     * sets it back to false.
     */
    private var notificationPermissionPending = false
    /**
     * Registered in onResume and unregistered in onPause. Each broadcast refreshes the
     * no-connection message from the current connectivity.
     */
    private var connectivityReceiver: BroadcastReceiver? = null

    lateinit var networkService: NetworkService
    private var locationTracker: LocationHelper? = null
    /**
     * Map centre at the last re-search. It is seeded from the brand zoom region in
     * restoreMapRegion or from the recreated fragment's region in onCreate. onRegionChanged
     * measures how far the centre has moved from it.
     */
    private var coordinate: Coordinate? = null
    /**
     * Builds the balloon view for a selected marker; showMarkerBalloon does nothing while it is
     * null.
     */
    private var annotationViewFactory: PropertyBalloonRenderer? = null
    /**
     * Count passed to onLoaded by the search controller. updateZoomLevel may zero it or raise it
     * to the result count, and onRegionChanged shows it for list-type searches.
     */
    private var pendingCount = 0
    /**
     * Returns the app-wide brand configuration singleton.
     */
    protected val brand: BrandConfig by lazy { BrandConfig.getInstance() }

    /**
     * The factory runs only when the view model is first created. So the filter_criteria extra of
     * the launching intent seeds the initial criteria once, and later intents go through
     * applyFilterFromIntent instead.
     */
    private val searchSuggestionsViewModel: Lazy<SearchSuggestionsViewModel> =
        viewModels<SearchSuggestionsViewModel> {
            val initialCriteria: FilterCriteria? =
                intent.getParcelableExtra("filter_criteria")
            SearchSuggestionsViewModelFactory(initialCriteria)
        }

    protected val toolbarViewModel: ToolbarViewModel by viewModels()

    /**
     * Lazy so that onResume adds and onPause removes the same listener instance; a different
     * instance would not be removed from the view tree observer.
     */
    private val layoutListener by lazy { KeyboardVisibilityListener(this) }

    /**
     * Returns false for a null location or when the brand defines no default region, so callers
     * then fall back to moveToDefaultZoomRegion.
     */
    private fun isWithinDefaultRegion(location: Location?): Boolean {
        val region: CoordinateRegion? =
            brand.getMinMaxRegion("mraMarketDefaultRegion")
        return location != null && region != null && region.contains(
            location.latitude,
            location.longitude
        )
    }

    /**
     * Acts only when the extra is present, so the default of true is never used here; a value of
     * false switches to the list.
     */
    private fun handleMapShowingExtra(intent: Intent) {
        if (intent.hasExtra("mapShowing")) {
            setMapViewVisible(intent.getBooleanExtra("mapShowing", true))
        }
    }

    /**
     * A present extra that cannot be read as FilterCriteria ends the method without changing the
     * criteria.
     */
    private fun applyFilterFromIntent(intent: Intent) {
        if (intent.hasExtra("filter_criteria")) {
            val criteria: FilterCriteria =
                intent.getParcelableExtra("filter_criteria") ?: return
            searchViewModel.criteria.setValue(criteria)
        }
    }

    /**
     * Acts on search intents that carry a query but no user query. When the suggestions screen is
     * already visible, the query text is updated only if it differs, which avoids a redundant
     * LiveData emission. Otherwise the search UI opens with the query.
     */
    private fun handleSearchIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            if (query != null && intent.getStringExtra(SearchManager.USER_QUERY) == null) {
                if (isNewSearchVisible()) {
                    if (searchViewModel.queryText.value != query) {
                        searchViewModel.queryText.setValue(query)
                    }
                } else {
                    enterSearchUi(query, true)
                }
            }
        }
    }

    /**
     * A chatDeepLink extra takes priority. Without one, the intent's data URI is passed to
     * DeepLinkUtils, which receives null when the intent has none.
     */
    private fun handleChatDeepLink(intent: Intent?) {
        if (intent == null) {
            return
        }
        val chatLink: DeepLink? = intent.getParcelableExtra("chatDeepLink")
        if (chatLink != null) {
            DeepLinkUtils.handleDeepLink(chatLink)
        } else {
            DeepLinkUtils.handleDeepLink(intent.data)
        }
    }

    private fun updateFavoritesMode(criteria: FilterCriteria?) {
        // Without editing rights the anchor is always hidden; with them it shows only for a search
        // that can still be saved.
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
            // Acts only while autoOpenSingleResult is set and the criteria point at particular
            // listings, such as favourites only or a non-empty MLS number list. A plain area
            // search leaves location following on.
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
     * Clears markers and pending annotations. With includeAnnotations it also resets the search
     * item fields, removes drawn polygons and resubmits the criteria, but it issues no search
     * itself. boundedSearchActive is cleared either way.
     */
    private fun resetSearch(includeAnnotations: Boolean) {
        mapFragment?.clearMarkers()
        cancelPendingRequests()
        if (includeAnnotations) {
            val filterCriteria = currentCriteria()
            filterCriteria.resetSearchItemFields()
            mapFragment?.clearPolygonList()
            submitFilterCriteria(filterCriteria)
        }
        boundedSearchActive = false
    }

    /**
     * Resets the current criteria object in place and marks it as a last-map search in map mode,
     * which restoreMapRegion treats as a region search. The search runs only when
     * includeAnnotations is true.
     */
    private fun resetCriteriaToDefaults(includeAnnotations: Boolean) {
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

    private fun showAgentAccessOnly() {
        showAlert("Agents Only", "This app is only available to real estate agents. Please sign in with your agent account.", false)
    }

    /**
     * Returns false, after showing the agents-only alert, when the brand restricts the app to
     * agents and the signed-in user is not one.
     */
    private fun checkAgentAccess(): Boolean {
        if (brand.getBoolean("mraAgentAccessOnly") && !SecurityManager.isAgent()) {
            showAgentAccessOnly()
            return false
        }
        return true
    }

    /**
     * Does nothing without a map fragment. Otherwise it keeps the criteria's search items
     * (resetSearch(false)), hides the draw tools, reselects the Map menu button and pops every
     * fragment.
     */
    private fun resetMapState(clearAnnotations: Boolean) {
        if (mapFragment != null) {
            resetSearch(clearAnnotations)
            hideMapFooter()
            updateNavigationMenu()
            FragmentUtils.popAllFragments(supportFragmentManager)
            mapFragment?.clearSelection()
        }
    }

    /**
     * The lambda given to MapProvider.resolve finishes the activity unless the application can run
     * without maps.
     */
    private fun createMapFragment(): MraMapFragment {
        return MapProvider.newMapFragment(MapProvider.resolve(this) { _ ->
            if (!BaseApplication.canRunWithoutMaps()) {
                finish()
            }
        })
    }

    /**
     * Handles a logout: after signing out it resets the criteria to defaults and searches,
     * refreshes suggestions, drops cached markers and runs endDrawMode. That last search usually
     * falls within 200 ms of the one before it, so shouldUpdateZoom skips it unless zoom-level
     * enhancements are on.
     */
    private fun resetSearchState() {
        SecurityManager.getInstance().logout()
        resetCriteriaToDefaults(true)
        val suggestionsFragment: SearchSuggestionsFragment? = FragmentUtils.findFragment(
            supportFragmentManager, "new_search"
        ) as SearchSuggestionsFragment?
        if (suggestionsFragment != null) {
            suggestionsFragment.refresh()
        }
        cancelPendingRequests()
        if (annotationsById != null) {
            annotationsById!!.clear()
        }
        endDrawMode()
        if (contactMenuView != null) {
            contactMenuView?.refreshBranding()
            contactMenuView?.reselectButton()
        }
    }

    /**
     * On Android 13 and later, this asks for POST_NOTIFICATIONS only when the permission is denied
     * and the user has not chosen do-not-ask-again. The pending flag is set first and cleared only
     * by the launcher result, so later calls do nothing until a result arrives.
     */
    private fun requestNotificationPermission() {
        if (!notificationPermissionPending) {
            notificationPermissionPending = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val prefs = BaseApplication.getPreferences()
                val doNotAskAgain =
                    prefs.getBoolean("notification_permission_do_not_ask_again", false)
                if (doNotAskAgain) {
                    return
                }
                if (ContextCompat.checkSelfPermission(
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
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity is started. The result goes to the companion handler.
     */
    private val notificationPermissionLauncher = registerForActivityResult<String, Boolean>(
        ActivityResultContracts.RequestPermission()
    ) { result: Boolean ->
            onNotificationPermissionResult(this, result)
        }

    /**
     * Every pane position except 1 reports the map as visible to the list fragment.
     */
    private fun updateViewType(vt: Int) {
        if (listFragment != null) {
            listFragment?.setMapVisible(vt != 1)
        }
    }

    /**
     * A plain annotation counts once, and one with related listings counts each of those listings.
     * Example: [A with none, B with 3, null] gives 1 + 3 = 4.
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

    /**
     * A zero marker colour means no marker, as in addAnnotationToMap. This uses the shorter
     * addMarker form, without hidden or favourite styling.
     */
    private fun updateAnnotationMarker(annotation: HomeAnnotation) {
        val color = getMarkerColor(annotation)
        if (color != 0 && mapFragment != null) {
            mapFragment?.addMarker(
                annotation, getMarkerPrice(annotation), color, firstLoad,
                isCachedMarkerCurrent(annotation)
            )
        }
    }

    /**
     * Refreshes the marker, then keeps a hidden listing off the map unless the last search was
     * hidden-only or by MLS number. With jump false (marker updates) it stops after re-adding the
     * marker. With jump true it selects the marker and opens its balloon as a click would, or
     * clears the selection for a hidden listing.
     */
    private fun selectAnnotation(annotation: HomeAnnotation, jump: Boolean) {
        if (mapFragment != null) {
            updateAnnotationMarker(annotation)
            val crit = searchEngine?.getLastCriteria()
            val skip_hidden_check =
                crit != null && (crit.isHiddenListingsOnly || crit.isMlsNumberSearch)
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

    /**
     * clearMap is forwarded as the animate flag of updateResults.
     */
    private fun showAnnotations(annotations: List<HomeAnnotation>?, clearMap: Boolean) {
        updateResults(annotations, clearMap, null)
    }

    /**
     * Where the account view exists, the Favorites option opens there. Otherwise the flag picks
     * the listing filter: true for saved favourites, false for the user's own listings.
     */
    private fun showFavoritesMenu(noQuery: Boolean) {
        val view = findViewById<UserAccountView?>(R.id.user_account_view)
        if (view != null) {
            view.showOption(ContactMenuOption.Favorites)
        } else {
            applyListingsFilter(noQuery)
        }
    }

    /**
     * Selects the editable or read-only saved-searches option when the account view exists, and
     * always pushes the saved-searches fragment.
     */
    private fun showAccountMenu() {
        val view = findViewById<UserAccountView?>(R.id.user_account_view)
        if (view != null) {
            if (UrlUtils.canEditSavedSearches()) {
                view.showOption(ContactMenuOption.EditableSavedSearches)
            } else {
                view.showOption(ContactMenuOption.SavedSearches)
            }
        }
        val fragment: SavedSearchesFragment = SavedSearchesFragment.newInstance()
        FragmentUtils.showFragment(supportFragmentManager, fragment)
    }

    private fun createListFragment(): PropertyListFragment {
        return PropertyListFragment.newInstance(BaseApplication.isTablet)
    }

    /**
     * Pops every fragment, replaces the criteria with a current-location version of them,
     * searches, and then starts location updates through the MyLocation map event.
     */
    private fun searchNearby() {
        FragmentUtils.popAllFragments(supportFragmentManager)
        val searchNearbyCriteria =
            SearchCriteriaFactory.currentLocationCriteria(currentCriteria())
        submitFilterCriteria(searchNearbyCriteria)
        performSearch(searchNearbyCriteria)
        onEvent(MraMapFragment.MapEvent(null, MraMapFragment.EventType.MyLocation))
    }

    /**
     * Switches back to the map even when no bounded search is active. Only for a bounded search
     * does it go on to clear the draw tools, unset the bounded flag and restore the status bar
     * title.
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

    /**
     * Shows a search limited to its search item's area (a school district or neighborhood): the
     * status bar names the area until clearBoundedSearch, and the search runs for it.
     */
    private fun applyBoundedSearch(criteria: FilterCriteria) {
        boundedSearchActive = true
        setStatusBarMessage(criteria.searchTitle, criteria.isBoundedSearch)
        performSearch(criteria)
    }

    /**
     * Selects Map where the side navigation menu exists; layouts without that menu are left
     * unchanged.
     */
    private fun updateNavigationMenu() {
        val navigationMenu = findViewById<NavigationMenuView?>(R.id.navigation_menu)
        navigationMenu?.selectMenuButton(NavigationMenuView.MenuButton.Map)
    }

    /**
     * Signed-out users get the login dialog carrying an AccountEvent, and onEvent(AccountEvent)
     * later opens the save dialog once they are logged in.
     */
    private fun requestSaveSearch() {
        if (!SessionHelper.isLoggedIn()) {
            val login =
                AccountLoginDialogFragment.newInstance(
                    AccountEvent(5, 0),
                    getString(R.string.save_search_login_message)
                )
            FragmentUtils.show(supportFragmentManager, login)
        } else {
            showSaveSearchDialog()
        }
    }

    /**
     * true selects saved favourites and logs the menu event. false builds my-listings criteria
     * from the stored agent id or username, chosen by the brand flag, with an empty string when
     * nothing is stored.
     */
    private fun applyListingsFilter(showLoginOrFavorites: Boolean) {
        val filterCriteria: FilterCriteria
        if (showLoginOrFavorites) {
            filterCriteria = SearchCriteriaFactory.getSavedListingsFilterCriteria()
            HsAnalytics.trackEventFull(
                "search",
                "saved favorites",
                "from menu"
            )
        } else {
            val usernameKey =
                if (brand.getBoolean("mraMyListingsUseAgentId")) "mraAgentId" else "username"
            val savedAgent: String? = BaseApplication.getPreferences()!!.getString(usernameKey, "")
            filterCriteria = SearchCriteriaFactory.getMyListingsFilterCriteria(savedAgent)
        }
        searchViewModel.criteria.setValue(filterCriteria)
    }

    /**
     * After a successful registration (isLoggedIn true), the back stack is cleared and either the
     * login dialog or favourites open; a deep link or the brand's manual-login flag forces the
     * login dialog. false opens the registration dialog instead.
     */
    private fun showLoginOrMenu(isLoggedIn: Boolean, fromDeepLink: Boolean) {
        if (isLoggedIn) {
            FragmentUtils.popAllFragments(supportFragmentManager)
            if (fromDeepLink || brand.getBoolean("mraRequireManualLogin")) {
                showLoginDialog(false)
            } else {
                openFavorites()
            }
        } else {
            val register: RegisterDialogFragment =
                RegisterDialogFragment.newInstance()
            FragmentUtils.showFragment(supportFragmentManager, register)
        }
    }

    /**
     * true follows a successful login: it pops fragments, refreshes agent info in the side menu
     * (or opens favourites where there is no side menu) and rebrands the contact menu. false shows
     * the sign-in dialog, reusing one already in the fragment manager.
     */
    private fun showLoginDialog(showLogout: Boolean) {
        if (showLogout) {
            FragmentUtils.popAllFragments(supportFragmentManager)
            val navigationMenu: NavigationMenuView? =
                findViewById<NavigationMenuView?>(R.id.navigation_menu)
            if (navigationMenu != null) {
                navigationMenu.bindAgentInfo()
            } else {
                openFavorites()
            }
            if (contactMenuView != null) {
                contactMenuView?.refreshBranding()
                contactMenuView?.reselectButton()
            }
        } else {
            val existingDialog: SignInDialogFragment? = FragmentUtils.findFragment(
                supportFragmentManager, SignInDialogFragment.TAG
            ) as SignInDialogFragment?
            val dialogToShow: SignInDialogFragment =
                if (existingDialog != null) existingDialog else SignInDialogFragment.newInstance()
            FragmentUtils.showFragment(supportFragmentManager, dialogToShow)
        }
    }

    /**
     * Shows the share fragment only if one is not already showing, so repeated taps add nothing.
     */
    private fun shareApp() {
        if (!FragmentUtils.isShowing(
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
        val commuteTimes: List<CommuteTime?>? = CommuteTimeManager.getInstance().getCommuteTimesList()
        if (commuteTimes != null) {
            val activeTimes = ArrayList<CommuteTime>()
            for (commuteTime in commuteTimes) {
                if (commuteTime != null && commuteTime.isActive && commuteTime.hasPolygons()) {
                    activeTimes.add(commuteTime)
                }
            }
            // Only active times that already have polygons are sent. An empty list still reaches
            // onEvent, which then only updates the refresh button.
            onEvent(CommuteTimeEvent(CommuteTimeEvent.State.Apply, false, *activeTimes.toTypedArray()))
        }
    }

    private var searchUiVisible = false
    /**
     * Creates the criteria fragment through the application's factory by class name. When a
     * fragment with that tag already exists, for example after recreation, this returns early and
     * the field keeps its old value. A factory result of another type leaves the field null, and
     * getSearchView then finds no field.
     */
    private fun showSearchCriteriaFragment() {
        val fragment = FragmentUtils.findFragment<Fragment>(supportFragmentManager, "SearchCriteriaFragment")
        if (fragment != null) {
            return
        }
        searchCriteriaFragment = BaseApplication.getInstance().createFragment(SearchCriteriaFragment::class.java.simpleName) as? SearchCriteriaFragment
        FragmentUtils.showFragment(supportFragmentManager, searchCriteriaFragment)
    }
    /**
     * Maps a legal-document option to its brand URL key and title resource, then opens the URL
     * through the view model. Any other option yields a null URL, and nothing opens.
     */
    private fun handleContactMenuOption(option: ContactMenuOption) = when (option) {
        ContactMenuOption.ShowEula -> brand.getString("EULA") to R.string.terms_of_use
        ContactMenuOption.ShowPrivacyPolicy -> brand.getString("mraPrivacyPolicyUrl") to R.string.contact_privacy_policy
        ContactMenuOption.ShowTermsOfUse -> brand.getString("mraTermsOfUseUrl") to R.string.contact_terms_of_use
        ContactMenuOption.ShowDisclosure -> brand.getString("mraDisclosureUrl") to R.string.contact_disclosure_title
        else -> null to null
    }.let {
        val url = it.first
        if (url != null) {
            viewModel.openUrl(this, this, url, titleId = it.second)
        }
    }

    /**
     * Order matters here. The cached annotations are filtered and shown before visibility is
     * restored. lastRefreshTime is set to -1 just before endDrawMode, so the closing search
     * bypasses the 200 ms throttle and is forced. A non-empty back stack hides the map views
     * instead of restoring the selected marker.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        annotations = HomeAnnotationCache.getInstance().annotations
        pendingAnnotations = arrayListOf()

        if (savedInstanceState.getBoolean(SP_MAP_OUTSIDE_REGION_MESSAGE, false)) {
            setOutsideRegionMessage(true)
        }

        prepareAnnotations(annotations)
        showAnnotations(annotations, true)
        if (supportFragmentManager.backStackEntryCount > 0) {
            setMapViewsVisible(false)
        } else {
            selectedAnnotation = savedInstanceState.getParcelable<HomeAnnotation>("mapSelectedMarker")
            mapFragment?.resetScrollPosition(0, 0)
        }
        setMapViewVisible(savedInstanceState.getBoolean("mapShowing"))
        setNoConnectionMessage(NetworkUtils.isConnected(this))
        lastRefreshTime = -1

        endDrawMode()
    }

    /**
     * Reached by a long press on the map's Info button.
     */
    private fun showAppVersion() {
        try {
            val pi = packageManager.getPackageInfo(packageName, 0)
            Toast.makeText(this, "Version: ${pi.versionName}b${pi.versionCode}", Toast.LENGTH_LONG).show()
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error(e.message)
        }
    }

    private fun hideMapFooter() {
        val footer = findViewById<MapFooterView>(R.id.map_footer_button_bar)
        footer?.setDrawToolsVisible(false)
        mapFragment?.setDrawEnabled(false)
    }

    private fun applySearchCriteria(criteria: FilterCriteria) {
        // If we're trying to restore a previous HomeSpotter search, make sure that it
        // restores the previous view and criteria to the user
        criteria.restoreSavedSearch = true
        submitFilterCriteria(criteria)

        // The branches are exclusive and are checked in this order: MLS numbers, bounded search,
        // drawn polygons, a centre coordinate, a search region while the map is not following the
        // user, and otherwise a plain search. The region branch only moves the map and stops
        // location updates.
        if (mapFragment != null) {
            val mlsNumbers = criteria.mlsNumbers
            if (!TextUtils.isEmpty(criteria.mlsNumber) || (mlsNumbers != null && mlsNumbers.size > 0)) {
                autoOpenSingleResult = true
                performSearch(criteria)
            } else if (criteria.isBoundedSearch) {
                applyBoundedSearch(criteria)
                autoOpenSingleResult = true
            } else if (criteria.hasMapPolygonRegions()) {
                showMapPolygonSearch(criteria)
                autoOpenSingleResult = true
            } else if (criteria.mapCenterCoordinate != null) {
                // The return value is not used here; the call zooms to the centre and clears it
                // from the criteria.
                isSearchUnchanged(criteria)
            } else if (criteria.locationSearchRegion != null && mapFragment?.isMyLocationSelected == false) {
                val searchRegion = criteria.locationSearchRegion
                if (searchRegion != null) {
                    mapFragment?.setMapRegion(searchRegion.centerLatitude, searchRegion.centerLongitude,
                            searchRegion.latitudeSpan, searchRegion.longitudeSpan
                    )
                }
                // clear any active location updates
                stopLocationUpdates()
            } else {
                performSearch(criteria)
            }
            searchViewModel.trackSearchRun(currentCriteria(), "saved")
        }
    }

    /**
     * zoomLevel is the result count from onLoaded, or -1. Example without preserveScroll:
     * zoomLevel 120 with pendingCount 90 zeroes pendingCount. If 120 reaches getMaxPlaces(), it
     * becomes 75, and resetScrollPosition(75, 0) shows the newest-found text. With zoomLevel 40
     * below that maximum and pendingCount 50, the call is resetScrollPosition(40, 50). With
     * preserveScroll, the values pass through unchanged.
     */
    private fun updateZoomLevel(zoomLevel: Int, preserveScroll: Boolean) {
        var maxZoom = zoomLevel
        var currentCount = pendingCount
        if (!preserveScroll) {
            if (pendingCount > 75 || zoomLevel == -1) {
                pendingCount = 0
            }

            if (maxZoom >= MapSearchController.getMaxPlaces()) {
                maxZoom = 75
            }

            Logger.debug("$maxZoom > $pendingCount")
            if (maxZoom > pendingCount && pendingCount != 0) {
                pendingCount = maxZoom
            }

            currentCount = minOf(pendingCount, 75)
        }

        resetScrollPosition(maxZoom, currentCount)
    }

    /**
     * Used by the draw footer's Cancel, and by Apply when there are no polygons. It updates map
     * mode from the button's selected state, then hides the draw tools.
     */
    private fun handleDrawToolFooter(v: View) {
        toggleMapSelected(v)
        hideMapFooter()
    }

    /**
     * Shows the criteria's polygons, enables drawing and map mode, then applies the polygons as
     * the search area through resetMapSearch. An absent polygon list shows none.
     */
    private fun showMapPolygonSearch(criteria: FilterCriteria) {
        if (mapFragment != null) {
            mapFragment?.setPolygons(criteria.mapPolygonRegions ?: emptyList())
            mapFragment?.setDrawEnabled(true)
            setMapSelected(true)
            resetMapSearch()
            val footer = findViewById<MapFooterView>(
                if (BaseApplication.isTablet()) {
                    R.id.map_footer_button_bar
                } else {
                    R.id.map_footer_button_bar
                }
            )
            footer?.showClearButtons()
        }
    }

    /**
     * On phones with the search bar in the toolbar, this overlays the suggestions fragment (reused
     * by its new_search tag) on the map container. It also hides the status bar, filter item,
     * bottom navigation and save button, and exitSearchUi undoes each step. Elsewhere it only
     * opens the text view's drop-down. A destroyed fragment manager makes it return before any
     * transaction.
     */
    private fun enterSearchUi(query: String?, showSuggestions: Boolean) {
        if (supportFragmentManager.isDestroyed) {
            Logger.info("MapActivity.enterSearchUi not entering search UI (isDestroyed: ${supportFragmentManager.isDestroyed})")
            return
        }

        // Puts the drawer toggle icon in its open state; exitSearchUi reverses this with
        // onDrawerClosed.
        drawerToggle?.onDrawerOpened(binding.drawerLayout)
        if (query != null)
            getSearchView()?.setQuery(query, false)

        if (!BaseApplication.isTablet() && BrandConfig.getInstance().isSearchBarInMainView) {
            if (showSuggestions) {
                TransitionManager.beginDelayedTransition(findViewById(android.R.id.content))
            }
            statusBar?.visibility = View.GONE
            optionsMenu?.findItem(R.id.filter)?.isVisible = false
            binding.bottomNavigation?.visibility = View.GONE
            anchorView?.visibility = View.GONE
            val transaction = supportFragmentManager.beginTransaction()
            if (showSuggestions) {
                transaction.setCustomAnimations(android.R.animator.fade_in, 0)
            } else {
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
            }

            var suggestionFragment: Fragment? = (supportFragmentManager.findFragmentByTag("new_search") as? SearchSuggestionsFragment)
            if (suggestionFragment != null) {
                transaction.show(suggestionFragment)
            } else {
                suggestionFragment = SearchSuggestionsFragment()
                transaction.add(R.id.map_fragment_container, suggestionFragment, "new_search")
            }

            // Always hide the list/map fragments. We will show them when leaving the search UI.
            mapViewModel.mapFragmentVisible.setValue(mapFragment != null && !mapFragment!!.isHidden)
            mapViewModel.listFragmentVisible.setValue(listFragment != null && !listFragment!!.isHidden)

            if (mapFragment != null) {
                transaction.hide(mapFragment!!)
            }
            if (listFragment != null) {
                transaction.hide(listFragment!!)
            }

            suggestionFragment.setHasOptionsMenu(false)
            transaction.commit()
        } else {
            getSearchView()?.getSearchTextView()?.showDropDown()
        }
    }

    /**
     * Locked closed, the drawer cannot be swiped open, but toggleDrawer can still open it in code.
     */
    private fun setupDrawer() {
        (findViewById<DrawerLayout>(R.id.drawer_layout))?.apply {
            setScrimColor(ContextCompat.getColor(this@MapActivity, R.color.drawer_scrim_color))
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            addDrawerListener(NavDrawerListener(this, this@MapActivity))
        }
    }

    /**
     * Replaces the stored set with each cached marker's string form. loadRecentlyViewedMarkers
     * parses the entries back with Gson and skips any it cannot read. apply() writes
     * asynchronously.
     */
    private fun saveRecentlyViewedPins() {
        val editor = BaseApplication.getSharedPrefs().edit()
        val s = HashSet<String>()

        annotationsById?.apply {
            for (vId in this.values) {
                s.add(vId.toString())
            }
        }
        editor.putStringSet(SP_RECENTLY_VIEWED_PINS, s)
        editor.apply()
    }

    /**
     * Leaves the typed text in place when a query exists. On phones with the toolbar search bar,
     * it hides the suggestions fragment, re-shows the fragments enterSearchUi recorded as visible,
     * restores the bars and re-applies the criteria's polygons.
     */
    private fun exitSearchUi() {
        if (supportFragmentManager.isDestroyed) return

        getSearchView()?.clearFocus()

        if (searchViewModel.queryText.value.isNullOrEmpty()) {
            getSearchView()?.getSearchTextView()?.setText(null)
        }

        if (!BaseApplication.isTablet() && BrandConfig.getInstance().isSearchBarInMainView) {
            var searchFragment = (supportFragmentManager.findFragmentByTag("new_search") as? SearchSuggestionsFragment)
            val transaction = supportFragmentManager.beginTransaction()
            if (searchFragment != null) {
                transaction.hide(searchFragment)
                if (mapViewModel.listFragmentVisible.value == true) {
                    listFragment?.let { transaction.show(it) }
                }
                if (mapViewModel.mapFragmentVisible.value == true) {
                    mapFragment?.let { transaction.show(it) }
                }
            }
            transaction.commit()
            val view = binding.toolbar
            if (view != null) {
                drawerToggle?.onDrawerClosed(view)
                TransitionManager.beginDelayedTransition(view)
            }
            statusBar?.visibility = View.VISIBLE
            binding.bottomNavigation?.visibility = View.VISIBLE
            optionsMenu?.findItem(R.id.filter)?.isVisible = true
            applyFilterCriteria(currentCriteria())
        } else {
            getSearchView()?.getSearchTextView()?.dismissDropDown()
        }
    }

    /**
     * getContentIfNotHandled lets each feedback event open the dialog only once, even if the
     * observer runs again.
     */
    private fun setupContactView() {
        contactMenuView = findViewById(R.id.contact_info_view)
        mapViewModel.appFeedbackEvent.observe(this) {
            if (it.getContentIfNotHandled() == true) {
                val fragment = AppFeedbackFragment.newInstance()
                FragmentUtils.show(supportFragmentManager, fragment)
                HsAnalytics.trackEventInternal(AnalyticEvent.MENU___OPEN_APP_FEEDBACK)
            }
        }
        showSearchCriteriaFragment()
    }

    /**
     * Search for the given FilterCriteria on the current map view
     *
     * @param filterCriteria The criteria to search on
     */
    private fun performSearch(filterCriteria: FilterCriteria): Boolean {
        val isNewSearch: Boolean
        // Skipped, returning false, when there is no map or when the throttle in shouldUpdateZoom
        // rejects the search.
        if (mapFragment != null && shouldUpdateZoom(filterCriteria)) {

            val plainMlsNumber = filterCriteria.mlsNumber
            // Matches numbers separated by whitespace with an optional comma, such as "123, 456"
            // or "123 456". It does not match "123,456" or a single number.
            if (plainMlsNumber != null && Pattern.matches("\\d+,?\\s+\\d+.*", plainMlsNumber)) {
                setStatusBarMessage(getString(R.string.multiple_mls_numbers), filterCriteria.isBoundedSearch)
            }

            // Check if too many properties would show if the user searches here
            val region = mapFragment?.coordinateRegion
            // Map-mode searches without an agent need a visible region under 2 degrees wide.
            // Example: a span of 2.5 or a missing region goes to onTooManyPropertySearchResults
            // and returns false, while a span of 1.9 continues.
            if (filterCriteria.isMapSearchMode &&
                    TextUtils.isEmpty(filterCriteria.agent) &&
                    (region == null || !(region.longitudeSpan < 2.0))) {
                onTooManyPropertySearchResults(filterCriteria)
                return false
            }

            // Non-saved searches set restoreSavedSearch, which the next restoreMapRegion consumes.
            if (!filterCriteria.isHomeSpotterSavedSearch) {
                filterCriteria.restoreSavedSearch = true
            }
            var result: Int? = null
            with (filterCriteria) {
                if (isMapSearchMode) {
                    // The marker selection survives only while an annotation is waiting to be
                    // re-selected.
                    if (selectedAnnotation == null) {
                        mapFragment?.clearMarkerSelection()
                    }
                    // A null region reaches this point only when an agent is set. It returns false
                    // before any request and without updating lastRefreshTime.
                    if (region == null) {
                        return false
                    }
                    locationSearchRegion = region
                }
                // The second argument is true only right after lastRefreshTime was reset to -1.
                result = searchEngine?.searchCriteriaForced(this, (lastRefreshTime == -1L))
            }
            // A null or non-zero result counts as a new search and shows the loading state. A
            // result of 0 does neither, but lastRefreshTime is still updated.
            if (result == null || result != 0) {
                setStatusBarState(true)
            }
            lastRefreshTime = System.currentTimeMillis()
            isNewSearch = result == null || result != 0
        } else {
            isNewSearch = false
        }
        return isNewSearch
    }

    /**
     * Set once a GPS fix has been requested, so later restoreMapRegion calls do not request again.
     * Nothing in this class sets it back to false.
     */
    private var pendingRecenter = false
    private fun restoreMapRegion(fragment: MraMapFragment?) {
        // Runs only while the fragment reports its layout ready; otherwise nothing is moved and
        // mapLocationInitialized stays false.
        if (fragment != null && fragment.isLayoutReady) {
            var latitude = 0.0
            var longitude = 0.0

            var latitudeDelta = 0.0
            var longitudeDelta = 0.0

            var doMoveToRegion = true

            val criteria = currentCriteria()

            // The brand zoom region is the starting position and also seeds coordinate. Later
            // branches may overwrite these values; without a zoom region all four start at 0.
            val prevZoomedRegion = brand.getCenterSpan("mraMarketZoomRegion")
            if (prevZoomedRegion != null) {
                latitude = prevZoomedRegion.centerLatitude
                longitude = prevZoomedRegion.centerLongitude

                latitudeDelta = prevZoomedRegion.latitudeSpan
                longitudeDelta = prevZoomedRegion.longitudeSpan

                coordinate = Coordinate(prevZoomedRegion.centerLatitude, prevZoomedRegion.centerLongitude)
            }

            if (criteria.isBoundedSearch) {
                applyBoundedSearch(criteria)
            }

            var searchType = criteria.locationSearchType
            var searchRegion: CoordinateRegion? = null
            val defaultRegion = brand.getMinMaxRegion("mraMarketDefaultRegion")
            val savedSearchRegion = BaseApplication.mapRegionValue

            // Without a remembered map region, the position comes from GPS, whatever the
            // criteria's search type.
            if (savedSearchRegion == null) {
                searchType = HomeOptions.SearchType.GPS
            }

            // If a saved search was chosen, restore the region from the results of the saved search
            if (criteria.restoreSavedSearch) {
                criteria.restoreSavedSearch = false
                // A saved search without a region keeps the brand zoom values.
                val tempRegion = criteria.locationSearchRegion
                if (tempRegion != null) {
                    latitude = tempRegion.centerLatitude
                    longitude = tempRegion.centerLongitude

                    latitudeDelta = tempRegion.latitudeSpan
                    longitudeDelta = tempRegion.longitudeSpan
                }
            } else { // just search near me (GPS) or by region
                when (searchType) {
                    HomeOptions.SearchType.REGION_MAP,
                    HomeOptions.SearchType.LAST_MAP,
                    HomeOptions.SearchType.LIST,
                    HomeOptions.SearchType.REGION_LIST -> {
                        // The remembered region wins over the brand default; if neither exists,
                        // the earlier values remain.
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
                        // Requests a single fix only once. A missing permission asks for it with
                        // request code 0, which onRequestPermissionsResult handles.
                        if (tracker != null && !pendingRecenter) {
                            try {
                                tracker.requestSingleLocation()
                                Toast.makeText(this, "Finding your location now...", Toast.LENGTH_LONG).show()
                            } catch (e: PermissionDeniedException) {
                                PermissionHelper.requestPermissions(this, getString(R.string.permission_map_location), 0, *e.neededPermissions)
                            }

                            // With a remembered region, the map stays where it is while the fix is
                            // awaited.
                            if (savedSearchRegion != null) {
                                doMoveToRegion = false
                            }
                            pendingRecenter = true
                        }
                    }
                }
            }

            // Only small spans are checked. Example: spans of 0.5 centred outside the default
            // region show the message, while a span of 2.0 skips the check.
            if (latitudeDelta < 1.75 && longitudeDelta < 1.75) {
                val isOutsideDefaultRegion = !defaultRegion.contains(latitude, longitude)
                // if the lat/long is outside the default coordinate region, show a message
                if (isOutsideDefaultRegion) {
                    setOutsideRegionMessage(true)
                }
            }

            Logger.debug("Moving map to $latitude, $longitude ($latitudeDelta, $longitudeDelta)")
            Logger.debug("MapFragment: moveToRegion? $doMoveToRegion")

            // Called before the optional move, so it is set even when the map stays where it is.
            fragment.setIgnoreRegionChange(true)
            if (doMoveToRegion) {
                fragment.moveToRegion(latitude, longitude, latitudeDelta, longitudeDelta)
            }

            // Set even when the map did not move, so that onResume does not call this again.
            mapLocationInitialized = true
        }
    }

    /**
     * Re-clicks the marker of the pending selection when the map has one for it, reopening its
     * balloon. Nothing happens when either is missing.
     */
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

            // The toggle's arrow drawable is also set as the Up indicator; TitleChangeEvent later
            // changes that drawable's progress.
            drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_bar_title, R.string.navigation_bar_title).apply {
                setHomeAsUpIndicator(drawerArrowDrawable)
            }
            drawerToggle?.syncState()

            toolbar.setNavigationOnClickListener {
                // The navigation icon does three jobs in order: pop a back-stack fragment first,
                // then close the new-search UI, and only then open the menu: the drawer, or on a tablet the rail's More
                // (its account pane holds the menu), as a deep link to the menu does.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    onBackPressed()
                } else if (supportFragmentManager.findFragmentByTag("new_search")?.isVisible == true) {
                    exitSearchUi()
                } else {
                    findViewById<NavigationMenuView>(R.id.navigation_menu)?.selectMenuButton(NavigationMenuView.MenuButton.More)
                        ?: toggleDrawer(GravityCompat.START)
                }
            }

            toolbarViewModel.navigationVisibility.observe(this) { visibility ->
                if (visibility == View.VISIBLE) {
                    supportActionBar?.setDisplayShowHomeEnabled(true)
                } else {
                    supportActionBar?.setDisplayShowHomeEnabled(false)
                }
            }

            toolbarViewModel.getTitle().observe(this) { toolbar.title = it }

            toolbarViewModel.getSubTitle().observe(this) { toolbar.subtitle = it }

            // A null logo clears the toolbar logo. With a URL, the image loads asynchronously and
            // a failure only sets logoHidden. The default drawable is used only when there is no
            // URL at all.
            toolbarViewModel.logo.observe(this) { logoData ->
                if (logoData == null) {
                    binding.toolbar?.logo = null
                } else {
                    val logoUrl = logoData.getUrl()

                    var didEnqueue = false
                    if (logoUrl != null) {
                        val request = ImageRequest.Builder(this)
                            .data(logoUrl)
                            .target(
                                onError = {
                                    toolbarViewModel.logoHidden.value = true
                                },
                                onStart = {
                                    // no-op
                                },
                                onSuccess = {
                                    toolbar.logo = it
                                },
                            )
                            .build()

                        imageLoader.enqueue(request)
                        didEnqueue = true
                    }

                    if (!didEnqueue) {
                        binding.toolbar?.setLogo(logoData.getDefaultDrawable())
                    }
                }
            }
        }

        navigationBar = findViewById(R.id.navigation_bar)

        navigationBar?.setNavigationBarListener(this)
    }

    /**
     * Emitting on the LiveData also reaches the criteria observer in onCreate. That observer
     * searches at once for criteria with property ids, favourites only or hidden listings only;
     * other criteria need an explicit performSearch.
     */
    private fun submitFilterCriteria(criteria: FilterCriteria) {
        searchViewModel.criteria.value = criteria
    }

    /**
     * A null item clears the text and restores the default search icon. Otherwise the plain-text
     * label is shown without submitting, and the item's icon is tinted with the hint colour.
     */
    private fun applySearchItem(searchItem: MraSearchItem?, searchView: SearchView) {
        if (searchItem == null) {
            searchView.getSearchTextView()?.setText(null)
        } else {
            searchItem.getDisplayStringNoHtml()?.let {
                searchView.setQuery(it, false)
            }
        }

        val iconResId = searchItem?.drawableId ?: R.drawable.search_field_icon

        searchView.getSearchIcon()?.let {
            it.setImageResource(iconResId)
            it.drawable?.setTint(ContextCompat.getColor(this, R.color.toolbar_search_hint_color))
        }
    }

    private fun setStatusBarMessage(message: String?, visible: Boolean) {
        statusBar?.setTitle(message, visible)
    }

    /**
     * Runs on every onResume, so the footer goes back to showing the List button with Map hidden
     * each time. Visible items are counted after the feed, chat, list and map entries are set.
     */
    private fun configureFooterNavigation() {
        val mapButtonId = R.id.btn_footer_map
        val mapButton = findViewById<View>(mapButtonId)

        val listButtonId = R.id.btn_list
        val listButton = findViewById<View>(listButtonId)

        binding.bottomNavigation?.menu?.findItem(R.id.btn_footer_activity_feed)?.isVisible = ActivityFeedViewModel.isEnabled()

        binding.bottomNavigation?.menu?.findItem(R.id.btn_footer_chat)?.isVisible = brand.getBoolean("mraEnableChat")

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
        // INVISIBLE still takes up space, so the height is also set to 0. The cast requires the
        // bar to sit in a RelativeLayout.
        if (visibleItemCount <= 1) {
            binding.mapFooterButtonBar?.visibility = View.INVISIBLE

            binding.mapFooterButtonBar?.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.height = 0
                it.layoutParams = params
            }
        }

        // Map and List swap visibility, so only the button for the other view shows. Returning
        // true keeps the tapped item selected.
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
                    handleActivityFeedEvent()
                }
            }
            true
        }
    }

    /**
     * Records that the prompt was shown, then asks once per eligible event. The positive button
     * stores the likes-app sentiment; the negative one stores the opposite and offers feedback.
     */
    private fun showOpinionDialog(activity: MapActivity, event: Event<Boolean>) {
        if (event.content == true) {
            AppUsageStore.recordOpinionPrompt()

            val positiveButtonListener = DialogInterface.OnClickListener { d, i ->
                activity.askForReviewViewModel.sentiment.storeValue(UserLikesAppSentiment.TRUE.key)
            }

            val negativeButtonListener = DialogInterface.OnClickListener { d, i ->
                showFeedbackDialog(d, i)
            }

            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.ask_for_opinion_dialog_title)
                .setMessage(R.string.ask_for_opinion_dialog_message)
                .setPositiveButton(R.string.ask_for_opinion_dialog_positive_text, positiveButtonListener)
                .setNegativeButton(R.string.ask_for_opinion_dialog_negative_text, negativeButtonListener)
                .create()
            dialog.setOnShowListener { d ->
                styleDialogButtons(dialog, d)
            }

            dialog.show()
        }
    }

    /**
     * Keeps the outside-region text in step with the runtime config and wires up the message's
     * close button.
     */
    private fun observeOutsideRegion() {
        RuntimeConfigUtil.getStringLiveData(R.string.outside_coordinate_region).observe(this) { region ->
            showOutsideRegionText(region)
        }

        findViewById<View>(R.id.btn_close_outside_region_message)?.setOnClickListener { v ->
            closeOutsideRegionMessage(v)
        }
    }

    private fun getTextColor(annotation: HomeAnnotation): Int {
        val backgroundColor = annotation.getThemeColor(ThemeItem.ColorType.BACKGROUND, false)
        val textColor = annotation.getThemeColor(ThemeItem.ColorType.TEXT, false)
        // use white when the text color would not stand out from the background
        return if (backgroundColor == textColor) -1 else textColor
    }

    /**
     * Delegates to the lazily created view model above, so the factory's initial criteria apply.
     */
    internal val searchViewModel: SearchSuggestionsViewModel by searchSuggestionsViewModel

    private fun showOutsideRegionText(text: String?) {
        findViewById<TextView>(R.id.outside_coordinate_region)?.text = text
    }

    /**
     * Rebrands the menus for the new agent and empties both annotation lists. Setting
     * lastRefreshTime to -1 makes the closing endDrawMode search forced and unthrottled.
     */
    private fun resetForAgent(agent: Agent?) {
        findViewById<NavigationMenuView>(R.id.navigation_menu)?.bindAgentInfo()
        findViewById<UserAccountView>(R.id.user_account_view)?.showAgentContact()
        contactMenuView?.refreshBranding()

        annotations?.clear()
        pendingAnnotations?.clear()

        val app = application
        if (app is BaseApplication) {
            val baseApplication = app
        }

        lastRefreshTime = -1L
        endDrawMode()
    }

    /**
     * Posts to a handler on the calling thread's looper and selects the annotation 1550 ms later
     * through the companion selectAnnotation. That method does nothing if the map fragment is gone
     * or has no marker for the annotation.
     */
    private fun scheduleAnnotationPreview(annotation: HomeAnnotation?) {
        if (annotation == null) return
        Handler().postDelayed(
            { selectAnnotation(this, annotation) },
            1550L
        )
    }

    private fun onListFocusChanged(
        adapter: RecyclerAdapterToListAdapterWrapper<MraSearchItem>,
        view: View,
        hasFocus: Boolean
    ) {
        if (hasFocus && adapter.getCount() > 0) {
            // Re-post the current query to its observers
            val queryText = searchViewModel.queryText
            queryText.value = queryText.value
        }
    }

    /**
     * Applies the current criteria to the map, then wires the button to requestSaveSearch; layouts
     * without the button skip both steps.
     */
    private fun showSaveSearchButton() {
        anchorView = findViewById(R.id.save_search_button)
        if (anchorView != null) {
            applyFilterCriteria(currentCriteria())
            anchorView?.setOnClickListener {
                requestSaveSearch()
            }
        }
    }

    private fun closeOutsideRegionMessage(v: View?) {
        setOutsideRegionMessage(false)
    }

    private fun bindStatusBar() {
        statusBar = findViewById(R.id.status_bar_header)
    }

    /**
     * Shows the chosen item in the field and leaves the search UI; the criteria for the item are
     * handled by the observer in onCreate.
     */
    private fun onSuggestionSelected(
        view: SearchView,
        item: MraSearchItem
    ) {
        applySearchItem(item, view)
        exitSearchUi()
    }

    private fun onSearchFocusChanged(searchView: SearchView, hasFocus: Boolean) {
        // Focus opens the full search UI unless the bar is in the main view and the new-search
        // screen is already showing; suggestions still loading drop focus instead.
        if (hasFocus && (!BrandConfig.getInstance().isSearchBarInMainView || !isNewSearchVisible())) {
            if (searchViewModel.loading.value == true) {
                searchView.clearFocus()
            } else {
                enterSearchUi(null, true)
            }
        } else {
            // Losing focus, or gaining it while the suggestions screen is visible, puts the
            // selected item's label and icon back into the field.
            val item = searchViewModel.selectedSearchItem.value
            item?.let {
                applySearchItem(it, searchView)
            }
        }
    }

    /**
     * With the bar in the toolbar, the search view comes from the binding or a lookup. Otherwise
     * it lives in the criteria fragment's view and is null until that view exists.
     */
    private fun getSearchView(): SearchView? {
        return if (BrandConfig.getInstance().isSearchBarInMainView) {
            binding.toolbarSearch ?: findViewById<SearchView>(R.id.toolbarSearch)
        } else {
            searchCriteriaFragment?.view?.findViewById<SearchView>(R.id.filterSearch)
        }
    }

    /**
     * Only layouts with the sliding pane get this listener. Each position change also refreshes
     * the selected marker's balloon.
     */
    private fun bindPaneListener() {
        val pane = findPropertyListPane()
        pane?.setOnPanePositionChangedListener { position ->
            updateViewType(position)
            // Position 2 is the opened property list
            if (position == 2) {
                HsAnalytics.trackEventFull("list", "open list", "from map")
            }
            val marker = mapFragment?.getMarker()
            if (marker != null) {
                showMarkerBalloon(marker)
            }
        }
    }

    private fun findPropertyListPane() =
        findViewById<HorizontalSlidingPane>(R.id.property_list_sliding_pane)

    /**
     * Equal, very large weights make the two buttons split the row evenly whatever their text.
     * Both casts require the dialog to lay the buttons out in a LinearLayout.
     */
    private fun styleDialogButtons(alert: AlertDialog, dialog: DialogInterface) {
        val positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        if (positiveButton != null) {
            positiveButton.setTextAppearance(R.style.TextAppearance_AppCompat_Title)
            val params = positiveButton.layoutParams as LinearLayout.LayoutParams
            params.weight = 100000f
            positiveButton.layoutParams = params
        }
        val negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
        if (negativeButton != null) {
            negativeButton.setTextAppearance(R.style.TextAppearance_AppCompat_Title)
            val params = negativeButton.layoutParams as LinearLayout.LayoutParams
            params.weight = 100000f
            negativeButton.layoutParams = params
        }
    }

    /**
     * Returns the live object held by the LiveData, which callers mutate and resubmit. Throws if
     * the criteria LiveData has no value yet.
     */
    internal fun currentCriteria(): FilterCriteria {
        return searchViewModel.criteria.value!!
    }

    /**
     * Clears just the text while the field is focused (or its focus state is unknown) and either
     * the bar is in the toolbar or no item is selected. Otherwise it deselects the current item.
     */
    private fun onClearSearchClick(searchView: SearchView, view: View?) {
        if (searchViewModel.searchFocused.value != false &&
            (BrandConfig.getInstance()
                .isSearchBarInMainView || searchViewModel.selectedSearchItem
                .value == null)
        ) {
            val queryText: AutoCompleteTextView? = searchView.getSearchTextView()
            queryText?.text?.clear()
        } else {
            searchViewModel.selectSearchItem(null, true)
        }
    }

    /**
     * Opens the feed, then attributes the access: an overlay for the feed seen within the last
     * 5000 ms sets the source from its title. Example: a title containing "listing" gives
     * af_saved_search_listings, and one containing neither word gives af_overlay. Without such an
     * overlay, the event is sent with no source.
     */
    private fun handleActivityFeedEvent(eventJson: String? = null) {
        val widgetIntent = Intent(this, ActivityFeedActivity::class.java)
        if (eventJson != null) {
            widgetIntent.putExtra("eventJson", eventJson)
        }
        startActivity(widgetIntent)

        val events = mapViewModel.overlaySeenTimes.filter {
            it.key.target == "activity_feed" &&
                    System.currentTimeMillis() - it.value < 5000L
        }

        events.entries.firstOrNull()?.let {
            val event =
                it.key.title?.let {
                    if (it.contains("listing")) {
                        "af_saved_search_listings"
                    } else if (it.contains("activity")) {
                        "af_client_activity"
                    } else {
                        "af_overlay"
                    }
                } ?: "af_overlay"
            HsAnalytics.trackSegmentEvent(
                AnalyticsEvent.withProperty(
                    "Connect Activity Feed Accessed",
                    "source",
                    event
                )
            )
            return@let
        } ?: run {
            HsAnalytics.trackSegmentEvent(
                AnalyticsEvent.ofName("Connect Activity Feed Accessed")
            )
        }
        HsAnalytics.trackEventInternal(AnalyticEvent.MAP___ACCESS_ACTIVITY_FEED, "from menu")
    }

    private fun setStatusBarState(togglePropertyLoading: Boolean) {
        statusBar?.setUpdating(togglePropertyLoading)
    }

    /**
     * Replaces the adapter's items in place, then notifies both the recycler adapter and its list
     * wrapper so the drop-down redraws.
     */
    private fun refreshAdapterList(
        adapter: SearchSuggestionsAdapter,
        listAdapter: RecyclerAdapterToListAdapterWrapper<MraSearchItem>,
        items: List<MraSearchItem>
    ) {
        val adapterItems = adapter.getItems()
        replaceItems(adapterItems, items)
        adapter.notifyDataSetChanged()
        listAdapter.notifyDataSetChanged()
    }

    /**
     * Clears whatever is active, in priority order: drawing tools, then a bounded search, then
     * favourites' search items. Otherwise it clears the search items, property status, property
     * ids and the MLS number. The criteria are always resubmitted and searched afterwards.
     */
    private fun clearSearch() {
        val filterCriteria: FilterCriteria = currentCriteria()
        if (mapFragment != null && mapFragment!!.isDrawToolSelected) {
            clearDrawTools()
            if (mapFragment != null) {
                mapFragment!!.setDrawEnabled(false)
            }
            hideMapFooter()
        } else if (filterCriteria.isBoundedSearch) {
            resetSearch(true)
        } else if (filterCriteria.isFavoritesOnly) {
            filterCriteria.resetSearchItemFields()
        } else {
            filterCriteria.resetSearchItemFields()
            filterCriteria.setDefaultValues(PropertyField.PROPERTY_STATUS.getName())
            filterCriteria.propertyUids.clear()
            filterCriteria.setMlsNumber(null)
        }
        submitFilterCriteria(filterCriteria)
        performSearch(filterCriteria)
    }

    /**
     * Returns true when it handled a centre coordinate. It then zooms to a 0.025-degree square
     * there (when the map exists) and removes the centre and city/zip from the criteria, so the
     * centre is used only once. onEvent(SearchCriteriaEvent) skips its own search when this
     * returns true.
     */
    private fun isSearchUnchanged(criteria: FilterCriteria): Boolean {
        if (criteria.mapCenterCoordinate != null) {
            val center = criteria.mapCenterCoordinate
            if (mapFragment != null) {
                center?.let {
                    mapFragment?.zoomToRegion(
                        center.latitude,
                        center.longitude,
                        0.025,
                        0.025
                    )
                }
                stopLocationUpdates()
            }
            criteria.mapCenterCoordinate = null
            criteria.setLocationSearchCityOrZipCode(null)
            return true
        }
        return false
    }

    /**
     * The analytics action depends on whether the user is the agent.
     */
    private fun showAgentProfile() {
        val fragment = AgentProfileFragment.newInstance()
        FragmentUtils.showFragment(supportFragmentManager, fragment)
        HsAnalytics.trackEventFull(
            "agent branding",
            if (AgentBranding.isAgentRole()) "open my profile" else "open branded agent profile",
            AgentBranding.getAgentLabel()
        )
    }

    private fun showAgentRoster() {
        if (!FragmentUtils.isShowing(supportFragmentManager, AgentSearchFragment.TAG)) {
            val fragment = AgentSearchFragment.newInstance()
            FragmentUtils.showFragment(supportFragmentManager, fragment)
        }
        HsAnalytics.trackEventFull("agent roster", "open agent roster")
    }

    /**
     * Stores the negative sentiment before offering the feedback form; declining closes the dialog
     * with no further action.
     */
    private fun showFeedbackDialog(dialog: DialogInterface, which: Int) {
        askForReviewViewModel.sentiment.storeValue(UserLikesAppSentiment.FALSE.key)
        AlertDialog.Builder(this)
            .setTitle(R.string.feedback_dialog_title)
            .setMessage(R.string.feedback_dialog_message)
            .setPositiveButton(R.string.feedback_dialog_positive_text) { dialog, which ->
                val fragment = AppFeedbackFragment.newInstance()
                FragmentUtils.show(supportFragmentManager, fragment)
                HsAnalytics.trackEventInternal(AnalyticEvent.MENU___OPEN_APP_FEEDBACK)
            }
            .setNegativeButton(R.string.feedback_dialog_negative_text) { dialog, which -> }
            .show()
    }

    /**
     * Matches on MLS number, then on status and price. A mismatch removes the entry, so a second
     * call for the same listing returns false. This runs every time a marker is added.
     */
    private fun isCachedMarkerCurrent(property: HomeAnnotation): Boolean {
        val marker: AnnotationMarker? = annotationsById?.get(property.mls)
        if (marker != null) {
            if (marker.propertyStatus == property.propertyStatus && marker.price == property.price) return true
            annotationsById?.remove(marker.mlsNumber)
        }
        return false
    }

    /**
     * Supplies null options to the startActivityForResult calls below.
     */
    private fun emptyBundle(): Bundle? {
        return null
    }

    /**
     * Runs only after the map has been positioned once. It zooms to the brand zoom region, stops
     * following the user and shows the outside-region message; without a brand zoom region nothing
     * happens.
     */
    private fun moveToDefaultZoomRegion() {
        if (mapFragment != null && mapLocationInitialized) {
            val zoomRegion = brand.getCenterSpan("mraMarketZoomRegion")
            zoomRegion?.let {
                mapFragment?.zoomToRegion(
                    zoomRegion.centerLatitude,
                    zoomRegion.centerLongitude,
                    zoomRegion.latitudeSpan,
                    zoomRegion.longitudeSpan
                )
                stopLocationUpdates()
                setOutsideRegionMessage(true)
            }
        }
    }

    /**
     * A null hint keeps the current one.
     */
    private fun applyQueryHint(searchView: SearchView, hintText: Spanned?) {
        hintText?.let {
            searchView.queryHint = it
        }
    }

    private fun isNewSearchVisible(): Boolean {
        val frag = supportFragmentManager.findFragmentByTag("new_search")
        return frag != null && frag.isVisible
    }

    /**
     * Used for cluster markers, which open a detail fragment instead of listing details.
     */
    private fun showPropertyPreview(annotation: HomeAnnotation) {
        val fragment = AccountDetailFragment.newInstance(annotation)
        FragmentUtils.show(supportFragmentManager, fragment)
    }

    /**
     * An initial capacity of ceil(1000 / 0.75) = 1334 with load factor 0.75 lets 1000 entries fit
     * before resizing. Each stored string is parsed with Gson; unreadable entries are logged and
     * skipped, and entries without an MLS number are dropped.
     */
    private fun loadRecentlyViewedMarkers(): LinkedHashMap<String, AnnotationMarker> {
        val store = BaseApplication.getSharedPrefs()
        val raw = store.getStringSet("recentlyViewedPins", null)
        val markers = RecentlyViewedMarkersMap(
            ceil((1000.toDouble() / 0.75f.toDouble())).toInt(),
            0.75f
        )
        raw?.let {
            val builder = GsonBuilder().create()
            for (entry in it) {
                try {
                    val pp = builder.fromJson(entry, AnnotationMarker::class.java)
                    pp.mlsNumber?.let { markers.put(it, pp) }
                } catch (error: Exception) {
                    Logger.error(
                        "Error reading recent marker data"
                    )
                }
            }
        }
        return markers
    }

    /**
     * Requests boundaries for the visible min/max box and draws them with the parcel stroke colour
     * and a transparent fill. Starting a load cancels the previous one, and each callback clears
     * boundaryTask.
     */
    private fun loadBoundaries(region: CoordinateRegion) {
        val url =
            "${BaseApplication.getBaseMraUrl()}/listing/boundaries/${BrandConfig.getInstance().getString("mraCustomerShortCode")}?ltmn=${region.minLatitude}&ltmx=${region.maxLatitude}&lnmn=${region.minLongitude}&lnmx=${region.maxLongitude}"
        val onResponse = { response: CoordinateRegionResponse? ->
            mapFragment?.let {
                val color = ContextCompat.getColor(this, R.color.map_parcel_boundary_stroke_color)
                val width = BaseApplication.getAppResources().getDimensionPixelSize(
                        R.dimen.details_map_boundary_width
                    )
                mapFragment?.showBoundaries(
                    response,
                    width,
                    color,
                    android.R.color.transparent,
                    CURRENT_LOCATION_ID
                )
            }
            boundaryTask = null
        }
        // A failed load draws no boundaries.
        val task = BoundaryTask(object : BoundaryTask.BoundaryListener {
            override fun onBoundaryLoaded(result: CoordinateRegionResponse) = onResponse(result)
            override fun onBoundaryError(message: CharSequence) = onResponse(null)
            override fun onBoundaryCancelled() {}
        })
        boundaryTask?.cancel(true)
        boundaryTask = task
        task.execute(url)
    }

    /**
     * Pin colours for hidden listings, read from resources in onCreate.
     */
    private var hiddenMarkerColor = 0
    private var needsMapRefresh = false
    private var hiddenMarkerTextColor = 0
    private var searchCriteriaApplied = false
    private var showFavoriteMarkers = false
    /**
     * Holds the search UI's saved fragment visibility, the feedback and overlay events, and the
     * times at which overlays were seen.
     */
    private val mapViewModel: MapActivityViewModel by viewModels()
    /**
     * Hides the keyboard before pushing the web fragment.
     */
    private fun openAgentWebsite(agent: Agent) {
        KeyboardUtils.hideKeyboard(findViewById<View>(android.R.id.content))
        val fragment = WebFragment.newInstance(agent.getUrl())
        FragmentUtils.showFragment(supportFragmentManager, fragment)
    }

    /**
     * The balloon view is built in its selected form when the list pane is past its first anchor.
     * A marker whose data is not a HomeAnnotation gets a null view. Nothing happens without the
     * view factory or the map.
     */
    private fun showMarkerBalloon(marker: MapMarker<*>?) {
        if (annotationViewFactory != null && mapFragment != null) {
            val panel = findPropertyListPane()
            val selected = panel != null && panel.getCurrentAnchorIndex() > 0
            val annotation = marker?.getData() as? HomeAnnotation
            val v = if (annotation != null) annotationViewFactory?.obtainView(annotation, selected) else null
            mapFragment?.selectMarker(marker)
            mapFragment?.showBalloon(marker, v)
        }
    }

    /**
     * Both the stored MLS username and the brand URL are required; the username is appended as the
     * agentusername query parameter.
     */
    private fun openBookAShowing() {
        val username = BaseApplication.getPreferences().getString("mlsCredentialsUsername", "")
        val showingUrl = brand.getString("mraBookAShowingUrl")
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

    /**
     * Request code 51 is handled in onActivityResult, which re-selects the returned listing and
     * drops it from the results if it was hidden.
     */
    @SuppressLint("RestrictedApi")
    private fun openListingDetails(annotation: HomeAnnotation) {
        val intent = Intent(this, ListingDetailsActivity::class.java)
        intent.putExtra("com.aldevex.URL", annotation.propertyUrlForAgent)
        intent.putExtra("com.aldevex.ANNOTATION", annotation)
        startActivityForResult(intent, 51, emptyBundle())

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

    /**
     * The account view exists only in the tablet layout, so its presence picks the tablet chat
     * activity. Request code 100 shares a branch with 7 in onActivityResult.
     */
    @SuppressLint("RestrictedApi")
    private fun openChat(selectedConversation: String?) {
        val tablet = findViewById<UserAccountView>(R.id.user_account_view)
        val intent = if (tablet != null) Intent(
            this,
            ChatContainerTabletActivity::class.java
        ) else Intent(this, ChatContainerActivity::class.java)
        intent.putExtra("selectedConversation", selectedConversation)
        startActivityForResult(intent, 100, emptyBundle())
        HsAnalytics.trackEventFull("chat", "open conversation list", "from map")
    }

    /**
     * A successful save hides the save button.
     */
    private fun showSaveSearchDialog() {
        val dialog = SaveSearchDialogFragment.newInstance(currentCriteria(), "from map")
        dialog.setListener(object : SaveSearchDialogFragment.OnSearchSavedListener {
            override fun onSearchSaved(searchId: String) {
                anchorView?.visibility = View.GONE
            }
        })
        FragmentUtils.show(supportFragmentManager, dialog)
    }

    /**
     * Refreshes the manager's dirty state before the commute fragment reads it.
     */
    private fun openCommuteTime() {
        CommuteTimeManager.getInstance().updateDirtyState()

        val commuteFragment = CommuteTimeFragment.newInstance()
        FragmentUtils.showFragment(supportFragmentManager, commuteFragment)
    }

    /**
     * A missing permission asks for it with request code 1, and onRequestPermissionsResult then
     * starts the updates.
     */
    private fun startLocationUpdates() {
        val tracker = locationTracker
        if (tracker != null) {
            try {
                tracker.startLocationUpdates()
                this.hasLocationPermission = true
            } catch (e: PermissionDeniedException) {
                val neededPermissions = e.neededPermissions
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

    /**
     * Called with NetworkUtils.isConnected, so true collapses a visible message and false expands
     * a hidden one. Views already in the target state are left alone.
     */
    private fun setNoConnectionMessage(noConnection: Boolean) {
        val noConnectionView = findViewById<View?>(R.id.no_connection_message)
        if (noConnectionView != null) {
            if (noConnection) {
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

    /**
     * Also turns off the map's location layer and clears hasLocationPermission, so onResume will
     * not restart updates.
     */
    private fun stopLocationUpdates() {
        locationTracker?.stopUpdates()
        mapFragment?.setMyLocationEnabled(false)
        hasLocationPermission = false
    }

    /**
     * Pushes the profile and then the editor on top of it, so back returns to the profile.
     */
    private fun editAgentProfile() {
        val agentProfile = AgentProfileFragment.newInstance()
        FragmentUtils.showFragment(supportFragmentManager, agentProfile)
        val editProfile = EditProfileFragment.newInstance()
        FragmentUtils.showFragment(supportFragmentManager, editProfile)
        HsAnalytics.trackEventFull("agent branding", "edit my profile", AgentBranding.getAgentLabel())
    }

    private fun showMapControls(show: Boolean) {
        val footer = findViewById<MapFooterView?>(R.id.map_footer_button_bar)
        footer?.setDrawToolsVisible(show)
        mapFragment?.setDrawToolsVisible(show)
    }

    internal fun applyFilterCriteria(criteria: FilterCriteria) {
        val fragment = mapFragment
        if (fragment != null) {
            // Replaces the map's polygons with the criteria's on every call, emptying them when
            // the criteria have none.
            fragment.setPolygonRegions(criteria.mapPolygonRegions ?: emptyList())
        }
        mapFragment?.redrawPolygons()
        // The zoom to the polygon regions happens only the first time there are regions. After that,
        // mapLocationInitialized stays true and later criteria keep the current viewport.
        if (!mapLocationInitialized && criteria.hasMapPolygonRegions()) {
            mapFragment?.zoomToRegions()
            stopLocationUpdates()
            mapLocationInitialized = true
        }
    }

    /**
     * Brands with a registration field list require sign-in first; otherwise favourites open in
     * the account dialog.
     */
    private fun openFavorites() {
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

    /**
     * Passes on the button's selected state; a null view changes nothing.
     */
    private fun toggleMapSelected(view: View?) {
        if (view != null) {
            setMapSelected(view.isSelected)
        }
    }

    /**
     * Returns false without touching the map when the marker colour is 0. Hidden listings use the
     * hidden pin colours and others use the theme colour. The favourite icon shows only when the
     * brand enables it. The result is what addMarker reports, and filterAnnotations uses it to
     * decide which annotations stay pending.
     */
    private fun addAnnotationToMap(annotation: HomeAnnotation): Boolean {
        val coordinate: Coordinate = annotation.coordinate
        val latitude = coordinate.latitude
        val longitude = coordinate.longitude
        val isFavorite = showFavoriteMarkers && FavoriteManager.getInstance().isFavorite(annotation.mls)
        val isHidden = HiddenListingManager.getInstance().isHidden(annotation.mls)
        val markerColor = getMarkerColor(annotation)

        var result = false

        if (markerColor == 0) {
            return result
        }

        val color = if (isHidden) hiddenMarkerColor else markerColor
        val textColor = if (isHidden) hiddenMarkerTextColor else getTextColor(annotation)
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

    /**
     * Same sign-in rule as openFavorites, but for the hidden homes list.
     */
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

    /**
     * Closes an open drawer at once. Opening is posted to the drawer's message queue, and
     * openDrawerNow closes every drawer first so that only one side is open.
     */
    private fun toggleDrawer(gravity: Int) {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer == null) return
        if (drawer.isDrawerOpen(gravity)) {
            drawer.closeDrawer(gravity)
        } else {
            drawer.post(Runnable { openDrawerNow(drawer, gravity) })
        }
    }

    /**
     * Map mode clears any bounded search and stops annotation loading. Leaving it cancels drawing
     * and zooms to the loaded annotations. The draw controls follow the mode either way.
     */
    private fun setMapSelected(mapSelected: Boolean) {
        val mapFragment = mapFragment
        if (mapFragment != null) {
            if (mapSelected) {
                clearBoundedSearch()
                this.mapFragment?.stopGettingAnnotations()
            } else {
                mapFragment.cancelDrawing()
                this.mapFragment?.zoomToAvailableAnnotations()
            }
            showMapControls(mapSelected)
        }
    }

    /**
     * Example: with the last search at time t, a call at t + 150 ms returns false and one at t +
     * 250 ms returns true. The criteria flag mraEnableZoomLevelEnhancements lets every call
     * through.
     */
    private fun shouldUpdateZoom(currentCriteria: FilterCriteria): Boolean {
        return lastRefreshTime < System.currentTimeMillis() - 200 || currentCriteria.getBooleanValue(
            "mraEnableZoomLevelEnhancements"
        )
    }

    @SuppressLint("RestrictedApi")
    private fun openAugmentedReality() {
        val intent = Intent(this, HomeSpotterActivity::class.java)
        startActivityForResult(intent, 7, emptyBundle())
        HsAnalytics.trackEventFull("augmented reality", "open spot", "from map")
    }

    /**
     * Returns without committing when either fragment is missing, which leaves viewType unchanged.
     * Otherwise it shows one fragment, hides the other with a fade and records the type.
     */
    private fun setMapViewVisible(visible: Boolean) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)

        val visibleFragment: BaseListFragment = (if (visible) mapFragment else listFragment) ?: return
        val shownTransaction = transaction.show(visibleFragment)

        val hiddenFragment: BaseListFragment = (if (visible) listFragment else mapFragment) ?: return
        shownTransaction.hide(hiddenFragment).commit()
        viewType = if (visible) MapViewType.MAP else MapViewType.LIST
    }
    private var isSearchInProgress: Boolean = false

    private fun onSearchStarted() {
        isSearchInProgress = true
    }
    /**
     * Applies the polygons drawn on the map as the search area.
     */
    private fun resetMapSearch() {
        mapFragment?.hideDrawOverlay()
        mapFragment?.hideMarkerInfoWindows()
        mapFragment?.redrawPolygons()
        mapFragment?.showStandardMap()
        stopLocationUpdates()

        val criteria = currentCriteria()

        // Update criteria
        mapFragment?.getPolygons()?.also {
            criteria.geoJsonData = GeoJsonConverter.toGeoJson(it)
            criteria.mapPolygonRegions = it
            criteria.searchTitle = "Draw Tool"
        }

        applyFilterCriteria(criteria)
    }

    /**
     * Opens the carts dialog and logs it only when it is not already showing.
     */
    private fun showMlsCarts() {
        if (!FragmentUtils.isShowing(
                supportFragmentManager,
                MlsCartsDialogFragment.fragmentTag
            )
        ) {
            MlsCartsDialogFragment.newInstance().let {
                FragmentUtils.showFragment(
                    supportFragmentManager,
                    it
                )
            }
            HsAnalytics.trackEventFull(
                "mls integration",
                "access carts",
                "from mls menu"
            )
        }
    }

    private fun setMapViewsVisible(visible: Boolean) {
        findViewById<View>(R.id.map_views_container)?.let {
            it.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only intents whose target is a known activity-feed notification type open the feed, passing
     * along the event JSON when it is present.
     */
    private fun handleIntent(intent: Intent) {
        intent.getStringExtra("target").takeIf {
            it != null && it.containsElement(ActivityFeedNotificationUtil.NotificationTypes.notificationTypes)
        }?.let { target ->
            intent.getStringExtra("event")?.let { handleActivityFeedEvent(it) }
        }
    }

    /**
     * Reuses an existing calculator only if it belongs to the same listing. A change from none to
     * some, from some to none, or from one MLS number to another builds a new one; for example, an
     * existing calculator for A and a request for B gives a new fragment. A listing on a tablet
     * uses FragmentUtils.show; otherwise showFragment is used.
     */
    private fun showHomeDetails(annotation: HomeAnnotation?) {
        var fragment = FragmentUtils.findFragment(
            supportFragmentManager,
            MortgageCalculatorFragment.tag
        ) as MortgageCalculatorFragment?

        if (fragment == null) {
            fragment = MortgageCalculatorFragment.newInstance(annotation)
        } else {
            val mls = fragment.mlsNumber
            if ((TextUtils.isEmpty(mls) && annotation != null) ||
                (annotation == null && !TextUtils.isEmpty(mls)) ||
                (annotation != null && !TextUtils.isEmpty(mls) && annotation.mls != mls)) {
                fragment = MortgageCalculatorFragment.newInstance(annotation)
            }
        }

        if (annotation != null && BaseApplication.isTablet) {
            FragmentUtils.show(supportFragmentManager, fragment)
        } else {
            FragmentUtils.showFragment(supportFragmentManager, fragment)
        }
    }

    /**
     * The tag marks the message as shown. A show request expands it only while the tag is null,
     * and any other call collapses it. The MyLocation event clears the tag.
     */
    private fun setOutsideRegionMessage(show: Boolean) {
        findViewById<View>(R.id.outside_region_message)?.also {
            if (show && it.tag == null) {
                ViewUtils.expandView(it)
                it.tag = true
            } else {
                ViewUtils.collapseView(it, true)
            }
        }
    }

    /**
     * getOrCreateBadge returns a badge whenever the bottom navigation exists, so the side menu
     * indicator is used only in layouts without it.
     */
    private fun updateChatBadge() {
        val statusChatBadgeEnabled = ChatService.getInstance().hasUnreadMessages()

        val sideMenu = findViewById<NavigationMenuView>(R.id.navigation_menu)
        val bottomMenu = binding.bottomNavigation
        val menuItemBadge = bottomMenu?.getOrCreateBadge(R.id.btn_footer_chat)

        if (menuItemBadge != null) {
            menuItemBadge.isVisible = statusChatBadgeEnabled
        } else {
            sideMenu?.setChatIndicator(statusChatBadgeEnabled)
        }

    }

    /**
     * Launches the connect/contacts sub-activity.
     */
    private fun openContacts() {
        val intent = Intent(this, ContactsActivity::class.java)
        startActivity(intent)
        HsAnalytics.trackSegmentEvent(AnalyticsEvent.ofName("Connect Contact List Accessed"))
        HsAnalytics.trackEventInternal(AnalyticEvent.MLS_INTEGRATION___ACCESS_CONTACTS)
    }

    /**
     * Sent in onStop, so the overlays that applyCommuteTimes added in onStart are removed.
     */
    private fun clearCommuteTimes() {
        val list = CommuteTimeManager.getInstance().getCommuteTimesList()
        if (list != null) {
            val array = list.toTypedArray()
            onEvent(CommuteTimeEvent(CommuteTimeEvent.State.Clear, false, *array))
        }
    }

    /**
     * Processes intent objects that may have been passed to the activity.
     */
    private fun handleChatIntent(intent: Intent?) {
        if (!brand.getBoolean("mraEnableChat")) {
            return
        }

        val chatIntent = intent ?: getIntent()

        // Opening chat from a push consumes the extra, so the onResume call with the same intent
        // does not reopen it.
        if (chatIntent != null) {
            if (chatIntent.hasExtra("selectedConversation")) {
                openChat(chatIntent.getStringExtra("selectedConversation"))
                chatIntent.removeExtra("selectedConversation")
                HsAnalytics.trackEventFull("chat", "open a chat", "in app push notification")
                HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperty("Connect Chat Opened", "source", "from push"))
            }
        }

        updateChatBadge()
    }

    /**
     * Hidden-only criteria are searched straight away by the criteria observer in onCreate.
     */
    private fun applyHiddenListingsFilter() {
        val criteria = SearchCriteriaFactory.getHiddenListingsFilterCriteria()
        searchViewModel.criteria.value = criteria
    }

    /**
     * Only edits the criteria in place; callers resubmit them or search.
     */
    private fun clearDrawTools() {
        mapFragment?.hideMarkerInfoWindows()
        mapFragment?.clearPolygonList()
        val criteria = currentCriteria()
        criteria.apply {
            homeSpotterSavedSearch = false
            resetMapPolygonRegions()
            geoJsonData = null
            searchTitle = ""
        }
    }

    /**
     * Filters map annotations against the pending ones and removes pending annotations
     * that are no longer needed.
     */
    private fun filterAnnotations(
        annotations: List<HomeAnnotation>?,
        region: CoordinateRegion?
    ): List<HomeAnnotation>? {
        if ((mapFragment?.isAdded == true) && (region != null)) {
            if (!annotations.isNullOrEmpty()) {
                // The map is considered zoomed out when the latitude span is >= 0.085
                val b = region.latitudeSpan >= 0.08500000089406967

                if (this.firstLoad != b) {
                    // The zoom state changed: cancel all pending requests.
                    this.firstLoad = b
                    cancelPendingRequests()
                } else {
                    // Remove any annotations that are still pending & not in the new search
                    // results.
                    val clone = this.pendingAnnotations?.let { ArrayList(it) }

                    // Example: pending {A, B} and results {B, C} leave {A}, which is removed from
                    // the map.
                    clone?.removeAll(annotations)
                    if (clone != null) {
                        mapFragment?.removeAnnotations(clone)
                    }
                }

                var newList = ArrayList<HomeAnnotation>(annotations.size)

                // Continuing the example: B is kept because it is pending, and C is kept only if
                // addAnnotationToMap placed it. The pending list then becomes that result.
                for (current in annotations) {
                    // Keep annotations that are already pending or that get added to the map.
                    if (
                        pendingAnnotations?.contains(current) == true ||
                        addAnnotationToMap(current)
                    ) {
                        newList.add(current)
                    }
                }

                // Update the map
                this.mapFragment?.refreshMarkers()
                this.pendingAnnotations?.clear()
                this.pendingAnnotations?.addAll(newList)

                return newList
            } else {
                // No results: cancel all pending requests.
                cancelPendingRequests()
            }
        }

        // Without an added map fragment or a region, the input is returned untouched. Empty
        // results also return the input, after pending markers are cancelled.
        return annotations
    }

    /**
     * Clusters open a detail preview and single listings open listing details; data that is not a
     * HomeAnnotation is ignored.
     */
    override fun onMarkerSelected(marker: MapMarker<*>?) {
        val annotation = marker?.data as? HomeAnnotation ?: return

        if (annotation.isCluster) {
            showPropertyPreview(annotation)
        } else {
            openListingDetails(annotation)
        }
    }

    override fun onBackClicked() {
        onBackPressed()
    }

    /**
     * Keeps the map non-interactive, positions it unless that was already done, and redraws any
     * criteria polygons.
     */
    override fun onFragmentAttached(fragment: MraMapFragment) {
        fragment.setMapInteractive(false)
        if (!this.mapLocationInitialized) {
            restoreMapRegion(fragment)
        }

        currentCriteria().mapPolygonRegions?.let {
            if (it.isNotEmpty()) {
                mapFragment?.showPolygons(it)
                mapFragment?.redrawPolygons()
            }
        }
    }

    /**
     * Passes the results to the list fragment, expanding marker clusters when they are enabled.
     */
    protected fun updateResults(list: List<HomeAnnotation?>?, animate: Boolean, listener: PropertyListFragment.OnSortFinishedListener?) {
        if ((listFragment?.isAdded == true) && (list != null)) {
            val newList: ArrayList<HomeAnnotation> = ArrayList(list.size)

            // Example with clusters enabled: [X, cluster{Y, Z}, null] becomes [X, Y, Z]. With
            // clusters off, only the nulls are removed. Nothing happens until the list fragment is
            // added.
            if (brand.getBoolean("mraEnableMarkerClusters")) {
                for (current in list) {
                    if (current != null) {
                        if (current.isCluster) {
                            newList.addAll(current.clusterMembers)
                        } else {
                            newList.add(current)
                        }
                    }
                }
            } else {
                newList.addAll(list.filterNotNull())
            }

            listFragment?.sortByDefault(newList, animate, listener)
        }
    }

    /**
     * Logs the menu screen and opens or closes the start drawer.
     */
    override fun onContactClicked() {
        HsAnalytics.trackScreen(this, "menu")
        toggleDrawer(GravityCompat.START)
    }

    /**
     * Reruns performSearch on the current criteria and returns whether a new search was issued.
     * Several callers set lastRefreshTime to -1 first to force it.
     */
    internal fun endDrawMode(): Boolean {
        return performSearch(currentCriteria())
    }

    /**
     * Shows the search results count in the status bar.
     *
     * @param maxResults  The number of results returned; a negative value clears the text.
     * @param resultCount The total number of results.
     */
    protected fun resetScrollPosition(maxResults: Int, resultCount: Int) {
        // A negative maxResults clears the text; zero shows the no-listings message; a zero
        // resultCount with positive maxResults shows the newest-found string filled with 75;
        // otherwise the plural string is picked for resultCount and filled with it.
        val text = when {
            maxResults < 0 -> ""
            maxResults == 0 -> resources.getString(R.string.no_listings_found)
            resultCount == 0 -> resources.getString(R.string.properties_newest_found, 75)
            else -> resources.getQuantityString(R.plurals.properties_found, resultCount, resultCount)
        }

        statusBar?.setPropertyCount(text)
    }

    override fun onStarted(criteria: FilterCriteria?) {
        Logger.log("onPropertySearchCancelled()")
    }

    /**
     * Resets members to default (logged out) state.
     */
    override fun logout() {
        currentCriteria().setDefaultValues()
        annotationsById?.clear()
        updateNavigationMenu()
        annotationsById?.clear()
        cancelPendingRequests()
        super.logout()
    }

    /**
     * Ends the status bar's loading state; the results are left as they were.
     */
    override fun onFailed(criteria: FilterCriteria?, e: Exception) {
        setStatusBarState(false)
        Logger.log("onPropertySearchError()")
    }

    override fun onPolygonAdded(polygon: CoordinateRegionPolygon) {

    }

    /**
     * Returning 0 keeps the annotation off the map.
     */
    protected open fun getMarkerColor(annotation: HomeAnnotation): Int {
        return annotation.getThemeColor(ThemeItem.ColorType.BACKGROUND, false)
    }

    protected open fun getMarkerPrice(annotation: HomeAnnotation): String {
        return annotation.shortPriceText
    }

    /**
     * Focus and item-selected events drive the search UI. The drop-down adapter is set only on
     * tablets or when the bar is not in the toolbar, because phones with the toolbar bar use the
     * suggestions fragment instead.
     */
    fun setupSearchView(searchView: SearchView) {
        searchViewModel.attachToSearchView(searchView)

        searchViewModel.searchFocused.observe(this) { isFocused ->
            onSearchFocusChanged(searchView, isFocused)
        }

        // peekContent leaves the event unhandled, so the onCreate observer that consumes it still
        // receives the item.
        searchViewModel.itemSelectedEvent.observe(this) { event ->
            event.peekContent()?.let { item -> onSuggestionSelected(searchView, item) }
        }

        searchView.attachSearchableInfo(this)

        searchView.setCloseIcon(R.drawable.ic_cancel_black_24dp)

        searchView.tintIcons(R.color.toolbar_search_hint_color)

        searchView.getSearchTextView()?.setTextColor(ContextCompat.getColor(searchView.context, R.color.toolbar_search_text_color))

        searchView.clearInnerMargins()

        searchViewModel.searchHint.observe(this) { hint ->
            applyQueryHint(searchView, hint)
        }

        val closeBtn = searchView.getCloseButton()
        closeBtn?.setOnClickListener { view ->
            onClearSearchClick(searchView, view)
        }

        val textView = searchView.getSearchTextView()
        if (textView != null && (BaseApplication.isTablet || !BrandConfig.getInstance().isSearchBarInMainView)) {
            val adapter = SearchSuggestionsAdapter(searchViewModel)
            val listAdapter = RecyclerAdapterToListAdapterWrapper(adapter)
            searchViewModel.suggestions.observe(this) { results ->
                refreshAdapterList(adapter, listAdapter, results)
            }

            textView.setAdapter(listAdapter)
            // Anchors the drop-down to the whole search view, offset by the normal padding.
            textView.dropDownAnchor = searchView.id

            val context = textView.context
            val resources = context?.resources
            if (resources != null) {
                textView.dropDownVerticalOffset = resources.getDimensionPixelOffset(R.dimen.normal_padding)
            }

            textView.setOnFocusChangeListener { view, hasFocus ->
                onListFocusChanged(listAdapter, view, hasFocus)
            }
        }
    }

    /**
     * Opens the balloon, caches the listing when it has both an MLS number and a property id,
     * re-adds its marker, and scrolls the list to it when the sliding pane exists.
     */
    override fun onMarkerClicked(marker: MapMarker<*>) {
        val annotation = marker.data as? HomeAnnotation
        if (annotation != null) {
            showMarkerBalloon(marker)
            if (!TextUtils.isEmpty(annotation.mls) && !TextUtils.isEmpty(annotation.propertyUid)) {
                annotationsById?.put(annotation.mls, AnnotationMarker(annotation))
            }
            addAnnotationToMap(annotation)
            val pane: HorizontalSlidingPane? = findPropertyListPane()
            if (listFragment != null && pane != null) {
                listFragment?.scrollToAnnotation(marker.data as? HomeAnnotation, false, true)
            }
        }
    }

    /**
     * Each eligible review request shows the opinion dialog.
     */
    override fun observeReviewRequests() {
        super.observeReviewRequests()
        val activity = this
        askForReviewViewModel.reviewEligible.observe(this) { request ->
            showOpinionDialog(activity, request)
        }
    }

    override fun onMapTouched() {
        listFragment?.clearSelection()
    }

    override fun onRegionChanged(visibleRegion: CoordinateRegion, zoom: Float, isUserAction: Boolean) {
        // A user pan or zoom counts as positioning the map and stops following the user's
        // location.
        if (isUserAction) {
            mapLocationInitialized = true
            stopLocationUpdates()
        }

        // The zoom changed and the latitude span crossed the 0.085 threshold
        val isZoomingIn = zoom != lastZoom
        val hasGestureChanged = isZoomingIn && (visibleRegion.latitudeSpan >= 0.08500000089406967) != firstLoad

        val criteria = currentCriteria()
        // A re-search is considered before the first results arrive, in map-search mode, or when
        // the zoom crossed the threshold.
        if (!isMapReady || criteria.isMapSearchMode || hasGestureChanged) {
            var distLng = 1.0
            var distLat = 1.0
            val lastCoord = coordinate
            if (lastCoord != null) {
                distLng = (visibleRegion.centerLatitude - lastCoord.latitude).absoluteValue
                distLat = (visibleRegion.centerLongitude - lastCoord.longitude).absoluteValue
            }

            // Among those cases, a search runs on a user action, a threshold crossing, a centre
            // move of more than 0.0005 degrees, a saved search or drawn polygons. Example: a
            // programmatic shift of 0.0003 degrees in map mode does nothing.
            if (isUserAction || hasGestureChanged || distLng > 0.0005 || distLat > 0.0005 || criteria.isHomeSpotterSavedSearch || criteria.hasMapPolygonRegions()) {
                // If the throttle rejected the search after a threshold crossing, the current
                // annotations are re-filtered for the new zoom state.
                if (!endDrawMode() && hasGestureChanged) {
                    prepareAnnotations(annotations)
                }

                lastZoom = zoom
                coordinate = Coordinate(visibleRegion.centerLatitude, visibleRegion.centerLongitude)
            }
        } else {
            // reset the scroll position of the list
            if (mapFragment != null && criteria.locationSearchType == HomeOptions.SearchType.LIST) {
                // With mapLayoutId 0 the count passed is 0, which shows the no-listings text.
                val mapView = mapFragment?.mapLayoutId ?: 0
                val position = if (mapView != 0) pendingCount else 0

                resetScrollPosition(position, pendingCount)
            }
        }

        showSelectedAnnotation()

        // load boundaries only when zoomed in far enough
        if (visibleRegion.latitudeSpan < 0.005 || visibleRegion.longitudeSpan < 0.005) {
            // Example: a latitude span of 0.004 loads boundaries, while a span of 0.006 in both
            // directions removes the overlay.
            loadBoundaries(visibleRegion)
        } else {
            mapFragment?.removeOverlay(CURRENT_LOCATION_ID)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val navigationMenu = findViewById<NavigationMenuView>(R.id.navigation_menu)
        when (requestCode) {
            // Request 1, MAP_REQUEST_CODE: OK refreshes the menu buttons and forces a search, and
            // cancel finishes the activity.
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

            // Results from openAugmentedReality (7) and openChat (100): a deep link or menu button
            // passed back is followed, and login is completed if sign-in succeeded in the
            // meantime.
            7, 100 -> {
                if (resultCode == RESULT_OK && data != null) {
                    handleChatDeepLink(data)
                    val button = data.getSerializableExtra("navigationMenuButton")
                    if (button is NavigationMenuView.MenuButton && navigationMenu != null) {
                        NavigationHelper.prepareMenuNavigation(this)
                        navigationMenu.selectMenuButton(button)
                    }
                }

                if (FragmentUtils.isShowing(supportFragmentManager, SignInDialogFragment.TAG)
                    && SessionHelper.isLoggedIn()
                    ) {
                    showLoginDialog(true)
                }
            }

            // Listing details started by openListingDetails.
            51 -> {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        val listing = data.getParcelableExtra<HomeAnnotation>("com.aldevex.ANNOTATION")
                        if (listing != null) {
                            if (mapFragment != null) {
                                selectAnnotation(listing, true)
                            }
                            // a listing just hidden leaves the results, as the search drops hidden listings
                            val crit = searchEngine?.getLastCriteria()
                            if (HiddenListingManager.getInstance().isHidden(listing.mls) && crit != null
                                && !crit.isHiddenListingsOnly && !crit.isFavoritesOnly && !crit.isMlsNumberSearch) {
                                annotations?.removeAll { it.mls == listing.mls }
                                updateResults(annotations, false, null)
                            }
                            listFragment?.refresh()
                        }
                    }
                }

                if (resultCode == RESULT_OK && data != null) {
                    handleChatDeepLink(data)
                    val button = data.getSerializableExtra("navigationMenuButton")
                    if (button is NavigationMenuView.MenuButton && navigationMenu != null) {
                        NavigationHelper.prepareMenuNavigation(this)
                        navigationMenu.selectMenuButton(button)
                    }
                }

                val fm = supportFragmentManager
                if (FragmentUtils.isShowing(fm, SignInDialogFragment.TAG) && SessionHelper.isLoggedIn()) {
                    showLoginDialog(true)
                }
            }
            // Request 101 asks for the conversation list, which opens through the menu on layouts
            // that have one.
            101 -> {
                // Open the conversation list when requested
                if (data != null && data.getBooleanExtra("loadConversationList", false)) {
                    when {
                        navigationMenu != null -> {
                            NavigationHelper.prepareMenuNavigation(this)
                            navigationMenu.selectMenuButton(NavigationMenuView.MenuButton.Chat)
                        }
                        else -> openChat(null)
                    }
                }
            }
        }
    }

    /**
     * Back is consumed by the first of these that applies: the criteria fragment, an open drawer,
     * a focused search field, the fragment back stack, the account view, list mode, or a selected
     * marker. Only when none applies does the activity close.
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
        val searchText: SearchView? = getSearchView()
        if (searchText != null && searchText.hasFocus() ) {
            searchText.clearFocus()
            return
        }

        if (FragmentUtils.handleBackPress(supportFragmentManager)) {
            // Emptying the back stack brings back the status bar and selects Map.
            if (supportFragmentManager.backStackEntryCount == 0) {
                statusBar?.visibility = View.VISIBLE
                updateNavigationMenu()
            }
            return
        }

        val accountView = findViewById<UserAccountView>(R.id.user_account_view)
        // A visible account view returns to Map instead of closing the activity.
        if (accountView != null && accountView.visibility == View.VISIBLE) {
            updateNavigationMenu()
            return
        }

        // when we press back in this mode, we want to go back to the map
        if (viewType == MapViewType.LIST) {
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

        // Starts the throttle window at creation, so shouldUpdateZoom skips searches in the first
        // 200 ms unless they are forced.
        lastRefreshTime = System.currentTimeMillis()

        connectivityReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                setNoConnectionMessage(NetworkUtils.isConnected(context))
            }
        }

        // Colors used for hidden pins
        val resources = resources

        hiddenMarkerColor = resources.getColor(R.color.pin_hidden_normal_bg_color)
        hiddenMarkerTextColor = resources.getColor(R.color.pin_hidden_text_color)

        // The binding must exist before any of the view lookups below.
        binding = ActivityMapBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onSearchStarted()

        handleIntent(intent)

        val fragment: MraMapFragment?
        val fragmentManager = supportFragmentManager

        annotationViewFactory = AnnotationViewHelperFactory.create(this, brand, "mraMapOverlayFieldList")
        val mapSettings = brand.getBundle("mraMapPropertyMarkers")
        if (mapSettings != null) {
            // isFilterChanged and showFavoriteMarkers hold the brand marker flags here: price on
            // marker and favorite icon on marker. They keep their false defaults when the bundle
            // is absent.
            isFilterChanged = mapSettings.getBoolean("showPriceOnMarker")
            showFavoriteMarkers = mapSettings.getBoolean("showFavoriteIconOnMarker")
        }

        searchEngine = MapSearchController.createInstance()

        // Cached markers are loaded before the fragments, so the first markers can be checked
        // against them.
        annotationsById = loadRecentlyViewedMarkers()

        viewType = MapViewType.MAP

        HsAnalytics.trackScreen(this@MapActivity, "map")

        // A fresh start creates both fragments and shows the map or the list according to the
        // mapShowing extra. A recreation finds them by tag, seeds coordinate from the map's region
        // and restores the saved state.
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
        showSaveSearchButton()
        val view: View = findViewById<View>(android.R.id.content)

        // The listener removes itself after the first insets, so the offsets are applied only
        // once.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsetsCompat ->
            applyWindowInsets(this@MapActivity, v, windowInsetsCompat)
        }

        // The result only decides the log line; a refused agent still sees the alert from
        // checkAgentAccess.
        if (checkAgentAccess()) {
            Logger.debug("The user's session is still valid")
        }

        if (BrandConfig.getInstance().isSearchBarInMainView) {
            val searchText = getSearchView()
            if (searchText != null) {
                setupSearchView(searchText)
            }
        } else {
            // Otherwise hide both the search button and any visible search bar
            toolbarViewModel.searchVisibility.setValue(View.GONE)
            toolbarViewModel.searchVisibility.setValue(View.GONE)
        }

        // The debug button appears only in debuggable builds that have a feed super-user token; it
        // pushes a test notification.
        if (BaseApplication.isDebuggable()) {
            if (getString(R.string.activity_feed_super_user_token).isNotEmpty()) {
                binding.debugFab?.let { fab ->
                    fab.visibility = View.VISIBLE
                    fab.setOnClickListener { view ->
                        clearActivityFeedNotifications(view)
                    }
                }
            }
        }

        // Consumes each selection only once.
        searchViewModel.itemSelectedEvent.observe(this) { event ->
            val item = event.getContentIfNotHandled()
            // A picked area without its outline loads it first, as a saved one does; the dialog hands the criteria back.
            if (item?.type == HomeOptions.SearchItem.BOUNDED_SEARCH && !item.url.isNullOrEmpty() && currentCriteria().geoJsonData.isNullOrEmpty()) {
                SavedSearchDownloadDialog.newInstance(currentCriteria()).show(supportFragmentManager, SavedSearchDownloadDialog::class.java.simpleName)
            } else if (item != null) {
                applySearchCriteria(this, currentCriteria())
            }
        }
        // Receives the criteria that the download dialog hands back; a missing parcel does
        // nothing.
        supportFragmentManager.setFragmentResultListener("saved_search_download", this) { _, result ->
            applySearchCriteria(this, result.getParcelable("filterCriteria"))
        }

        // Listings that another screen publishes by their ids (an MLS cart's), or as the account's favourites or
        // hidden homes (My Account's buttons), are searched on the map.
        searchViewModel.criteria.observe(this) { criteria ->
            if (criteria.propertyUids.isNotEmpty() || criteria.isFavoritesOnly || criteria.isHiddenListingsOnly) performSearch(criteria)
        }

        // Shows tap targets for overlays that have not been seen yet.
        mapViewModel.overlays.observe(this) { k ->
            showTapTargets(this, k)
        }
    }

    /**
     * The filter item shows only when no fragment is on the back stack; invalidateOptionsMenu
     * calls this method again.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_map, menu)

        optionsMenu = menu
        menu.findItem(R.id.filter)?.isVisible = supportFragmentManager.backStackEntryCount == 0

        return true
    }

    fun onEvent(event: AccountEvent) {
        // Status 0 opens the login dialog; any other status routes by type: 1 favorites the
        // listing, 4 hides it, and 5 saves the search when logged in.
        if (event.status == 0) {
            val dialog = AccountLoginDialogFragment.newInstance(event)
            FragmentUtils.show(supportFragmentManager, dialog)
        } else {
            val detail = FragmentUtils.findFragment(
                supportFragmentManager, AccountDetailFragment.TAG
            ) as AccountDetailFragment?
            when (event.type) {
                1 -> {
                    detail?.updateAnnotation(event.annotation)
                    listFragment?.addAnnotation(event.annotation)
                }

                4 -> {
                    detail?.removeAnnotation(event.annotation)
                    listFragment?.removeAnnotation(event.annotation)
                }

                5 -> {
                    // If the user is logged in, save the search
                    if (SessionHelper.isLoggedIn()) {
                        showSaveSearchDialog()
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
                    if (detail.isAlertMode) {
                        detail.openChatOrLogin()
                    }
                }

                // With no pane, or outside the list's anchor 1, the listing opens. A deep link or
                // the My Account dialog also opens it. Otherwise, a tap on an unselected list row
                // selects its marker, and a tap on the selected row opens the details.
                val pane = findPropertyListPane()
                val selected = event.annotation
                if (selected != null) {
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
                // Analytics source: chat for deep links, gallery when the pane exists (which also
                // re-clicks the marker), and list otherwise.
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
                    // A null entry ends the whole handler, skipping the remaining entries and the
                    // refresh-button update; a null id does the same.
                    if (commuteTime == null) {
                        return
                    }

                    // The position picks the commute time's colours.
                    val time: Int = commuteTime.position
                    when (event.state) {
                        CommuteTimeEvent.State.Apply -> {
                            val drawableColor = CommuteTimeHelper.getTypeColor(this, time)
                            val rgbColor = CommuteTimeHelper.getTypeFillColor(this, time)
                            mapFragment?.addPolygonGroup(commuteTime.polygons ?: listOf(),
                                3f,
                                drawableColor,
                                rgbColor,
                                commuteTime.getId() ?: return)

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

                                stopLocationUpdates()
                            }
                        }
                        CommuteTimeEvent.State.Clear -> {
                            mapFragment?.removeOverlay(commuteTime.getId() ?: return)
                        }
                        null -> {}
                    }
                }
            }

            mapFragment?.setRefreshButtonVisible(CommuteTimeManager.getInstance().hasDirtyTime)
        }
    }

    // region Event Handlers
    fun onEvent(event: SaveToEvent) {
        ChatActions.handleSaveEvent(this, supportFragmentManager, event)
    }

    /**
     * Logout resets the search state, and register opens the registration dialog.
     */
    fun onEvent(event: UserAccountEvent.UserAccountAction) {
        when (event) {
            UserAccountEvent.UserAccountAction.LOGIN -> showLoginDialog(false)
            UserAccountEvent.UserAccountAction.LOGOUT -> resetSearchState()
            UserAccountEvent.UserAccountAction.REGISTER -> showLoginOrMenu(false, false)
            else -> {}
        }
    }

    /**
     * Only successful results act here: login refreshes the signed-in UI, and registration opens
     * sign-in or favourites, with the clear-stack flag forcing the login dialog.
     */
    fun onEvent(event: UserAccountEvent) {
        if (event.result == UserAccountEvent.UserAccountResult.SUCCESSFUL) {
            when (event.action) {
                UserAccountEvent.UserAccountAction.LOGIN -> showLoginDialog(true)
                UserAccountEvent.UserAccountAction.REGISTER -> showLoginOrMenu(true, event.shouldClearStack())
                else -> {}
            }
        }
    }

    fun onEvent(event: MraMapFragment.MapEvent) {
        when (event.type) {
            MraMapFragment.EventType.CommuteTime -> openCommuteTime()
            // Turning the button off clears the drawing and searches again before map mode is
            // updated from the button.
            MraMapFragment.EventType.DrawTool -> {
                if (event.view != null && !event.view.isSelected) {
                    clearDrawTools()
                    endDrawMode()
                }
                toggleMapSelected(event.view)
            }
            MraMapFragment.EventType.Spot -> openAugmentedReality()
            MraMapFragment.EventType.List -> {
                HsAnalytics.trackScreen(this, "list")
                setMapViewVisible(false)
            }
            MraMapFragment.EventType.Map -> {
                HsAnalytics.trackScreen(this, "map")
                setMapViewVisible(true)
            }
            MraMapFragment.EventType.Info -> {
                if (event.isLongPress) {
                    showAppVersion()
                } else {
                    val overlay = MapLegendFragment.create(viewType == MapViewType.LIST)
                    FragmentUtils.showFragment(supportFragmentManager, overlay)
                }
            }
            // Clearing the tag lets the outside-region message show again.
            MraMapFragment.EventType.MyLocation -> {
                val view = findViewById<View>(R.id.outside_region_message)
                view?.tag = null
                goToMyLocation()
            }
            else -> {}
        }
    }

    /**
     * Favourites apply the saved-listings filter, saved searches open the account menu, and hidden
     * homes apply the hidden filter.
     */
    fun onEvent(event: MyAccountDialogFragment.MyAccountEvent) {
        when (event) {
            MyAccountDialogFragment.MyAccountEvent.FAVORITES -> applyListingsFilter(true)
            MyAccountDialogFragment.MyAccountEvent.SAVED_SEARCH -> showAccountMenu()
            MyAccountDialogFragment.MyAccountEvent.HIDDEN_HOMES -> applyHiddenListingsFilter()
            else -> {}
        }
    }

    fun onEvent(event: SearchCriteriaFragment.SearchCriteriaEvent) {
        // Nothing to apply, so only the drawer is closed.
        if (event.hasNoUpdate) {
            closeDrawer()
            return
        }

        val isReset = event.isReset
        val isClear = event.isClear
        val searchId = event.searchItem
        val criteria = event.filterCriteria

        applyFilterCriteria(criteria)

        // Example: favourites-only criteria outside map mode set this to true, while a map-mode
        // favourites search sets it to false. The search items below can then set it to true.
        autoOpenSingleResult = (criteria.isFavoritesOnly || criteria.isHiddenListingsOnly || criteria.isAllWithSearch) && !criteria.isMapSearchMode

        // searchId is the same value as event.searchItem, so this check also guards the when
        // against null.
        if (event.searchItem != null) {
            when (searchId) {
                HomeOptions.SearchItem.CURRENT_LOCATION -> goToMyLocation()
                HomeOptions.SearchItem.CENTER_AT -> autoOpenSingleResult = true
                HomeOptions.SearchItem.BOUNDED_SEARCH -> autoOpenSingleResult = true
                HomeOptions.SearchItem.SERVER_AREA -> autoOpenSingleResult = true
                else -> {}
            }
        }

        if (isClear) {
            mapFragment?.hideDrawOverlay()
            clearSearch()
        }

        // A bounded search replaces drawn polygons. When a bounded search was already active, its
        // markers are reset; otherwise the drawn polygons are cleared.
        if (criteria.isBoundedSearch) {
            hideMapFooter()
            if (boundedSearchActive) {
                resetSearch(false)
            } else {
                mapFragment?.let {
                    it.hideDrawOverlay()
                    it.clearPolygonList()
                }
            }
            applyBoundedSearch(criteria)
        } else {
            val polygons = criteria.mapPolygonRegions
            // An empty, non-null polygon list means the drawing was cleared, so any polygons left
            // on the map are cleared as well.
            if (polygons != null && polygons.isEmpty()) {
                hideMapFooter()
                mapFragment?.let {
                    it.hideDrawOverlay()
                    val polygonCount = it.polygons?.size ?: 0
                    if (polygonCount > 0) {
                        clearDrawTools()
                        it.setSearchPending(false)
                    }
                }
            }
        }

        mapFragment?.updateMapView()

        // Reset and clear keep the drawer open.
        if (!isReset && !isClear) {
            closeDrawer()
        }

        cancelPendingRequests()

        // A centre coordinate is used instead of a search, and a clear has already searched
        // through clearSearch.
        val isUnchanged = isSearchUnchanged(criteria)
        if (!isUnchanged && !isClear) {
            performSearch(criteria)
        }
    }

    /**
     * Sorting applies only to the list; the analytics label is the lower-cased sort name.
     */
    fun onEvent(event: SortUtil.SortChangeEvent) {
        listFragment?.let {
            it.sortBy(event.sortField)
            val label = SortUtil.getSortLabel(this, event.sortField, false)
            label.lowercase().let { sortLabel ->
                HsAnalytics.trackLegacyEvent("list", "sort", sortLabel, null)
            }
        }
    }

    /**
     * A fix inside the default region centres the map there with a 0.015 span; otherwise the brand
     * zoom region is used. The sticky event is removed so it is not delivered again.
     */
    fun onEvent(event: LocationHelper.LocationUpdate) {
        val location = event.location
        if (mapFragment != null && location != null) {
            if (isWithinDefaultRegion(location)) {
                Logger.info("Moving to location [" + location.latitude + ", " + location.longitude + "]")
                mapFragment?.centerOn(location.latitude, location.longitude, 0.015, 0.015)
            } else {
                Logger.warn("Location was outside of market region. Moving to DefaultZoomRegion")
                moveToDefaultZoomRegion()
            }
        }
        EventBus.removeSticky(event)
    }

    fun onEvent(type: ContactMenuOption) {
        val userAccountView = findViewById<UserAccountView>(R.id.user_account_view)

        if (userAccountView != null) {
            // While the account view is hidden, options are ignored.
            if (userAccountView.visibility != View.VISIBLE) return

            // Selectable options reset the back stack and select themselves in the account view.
            if (type.isSelectable || type == ContactMenuOption.SELECT_DEFAULT) {
                Logger.info("Clearing back stack. Pressed button: $type")
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                userAccountView.showOption(type)
            }
        } else if (type == ContactMenuOption.SELECT_DEFAULT) {
            FragmentUtils.handleBackPress(supportFragmentManager)
            return
        }

        when (type) {
            ContactMenuOption.FindAnAgent,
            ContactMenuOption.AgentRoster -> showAgentRoster()
            ContactMenuOption.Chat,
            ContactMenuOption.Messages -> openChat(null)
            ContactMenuOption.EditProfile -> editAgentProfile()
            ContactMenuOption.ShowAgentProfile -> showAgentProfile()
            ContactMenuOption.Logout -> logout()
            ContactMenuOption.Intercom -> Intercom.client().displayMessageComposer()
            ContactMenuOption.Favorites -> openFavorites()
            ContactMenuOption.HiddenListings -> openHiddenHomes()
            ContactMenuOption.MlsCarts -> showMlsCarts()
            ContactMenuOption.SavedSearches,
            ContactMenuOption.EditableSavedSearches -> showAccountMenu()
            ContactMenuOption.HomeSpotter -> openAugmentedReality()
            ContactMenuOption.ContactUs -> showContactOption(type)
            ContactMenuOption.ShowEula,
            ContactMenuOption.ShowPrivacyPolicy,
            ContactMenuOption.ShowTermsOfUse,
            ContactMenuOption.ShowDisclosure -> handleContactMenuOption(type)
            ContactMenuOption.ShareApp -> shareApp()
            ContactMenuOption.MyContacts,
            ContactMenuOption.HSContacts -> openContacts()
            ContactMenuOption.BookAShowing -> openBookAShowing()
            ContactMenuOption.MyListings,
            ContactMenuOption.MyListingsIdx -> applyListingsFilter(type == ContactMenuOption.MyListingsIdx)
            ContactMenuOption.MortgageCalculator -> showHomeDetails(null)
            ContactMenuOption.SearchNearby -> searchNearby()
            else -> {}
        }

        // The drawer closes after any option that gets this far.
        closeDrawer()
    }

    fun onEvent(event: MapFooterView.DrawAction) {
        val view = event.view
        when (event.drawType) {
            MapFooterView.DrawType.Clear -> {
                clearDrawTools()
                toggleMapSelected(view)
                endDrawMode()
                applyFilterCriteria(currentCriteria())
            }
            MapFooterView.DrawType.Cancel -> handleDrawToolFooter(view)
            MapFooterView.DrawType.Apply -> {
                // Apply with an empty, non-null polygon list behaves like the cancel button;
                // otherwise the map search is reset and draw mode ends.
                val polygons = mapFragment?.polygons
                if (polygons != null && polygons.isEmpty()) {
                    handleDrawToolFooter(view)
                } else {
                    resetMapSearch()
                    endDrawMode()
                }
            }
            else -> {}
        }
    }

    /**
     * A clear removes the active filters; otherwise the criteria are reset to defaults and
     * searched.
     */
    fun onEvent(event: StatusBarView.ClearEvent) {
        val label: String
        if (event.isClear) {
            clearSearch()
            label = "clear search"
        } else {
            resetCriteriaToDefaults(true)
            label = "reset search"
        }
        HsAnalytics.trackLegacyEvent("search", label, "from sub header", null)
    }

    fun onEvent(event: NavigationButtonEvent) {
        // Sticky events are removed once handled; when the event was sticky, the back stack is
        // kept.
        val isSticky = EventBus.removeSticky(event)
        val view = findViewById<UserAccountView>(R.id.user_account_view) ?: return

        val button = event.button
        val isSelected = event.isSelected

        if (isSelected) {
            KeyboardUtils.hideKeyboard(view)
            view.setMyAccountMenu(button == NavigationMenuView.MenuButton.SavedConsumer)
            setMapViewsVisible(button == NavigationMenuView.MenuButton.Map)

            if (!isSticky) {
                FragmentUtils.popAllFragments(supportFragmentManager)
            }
        }

        // Selection updates happen even when the event does not navigate.
        if (!event.shouldNavigate()) return

        // Navigating clears the stored last search.
        AppPreferences.setLastSearch("")

        when (button) {
            NavigationMenuView.MenuButton.AgentPicture -> showAgentProfile()
            NavigationMenuView.MenuButton.Chat -> openChat(null)
            NavigationMenuView.MenuButton.ActivityFeed -> handleActivityFeedEvent()
            NavigationMenuView.MenuButton.HomeSpotter -> openAugmentedReality()
            NavigationMenuView.MenuButton.More -> view.visibility = View.VISIBLE
            NavigationMenuView.MenuButton.SavedConsumer -> {
                view.visibility = View.VISIBLE
                showFavoritesMenu(button == NavigationMenuView.MenuButton.SavedConsumer)
            }
            NavigationMenuView.MenuButton.Map -> showFavoritesMenu(button == NavigationMenuView.MenuButton.SavedConsumer)
            else -> {}
        }

        closeDrawer()
    }

    /**
     * The action bar and the navigation bar are each updated when present. A visible event that is
     * not title-only hides the map views and shows a title with the back arrow. Hiding restores
     * the map views, the default title and the drawer icon.
     */
    open fun onEvent(event: TitleChangeEvent) {
        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {
            if (event.isVisible) {
                if (!event.isTitleOnly) {
                    setMapViewsVisible(false)
                    if (event.navigationId != -1) {
                        supportActionBar?.setTitle(event.navigationId)
                    } else {
                        supportActionBar?.setTitle(event.title)
                    }
                } else {
                    supportActionBar?.setTitle(event.title)
                }
                drawerToggle?.let { toggle ->
                    toggle.drawerArrowDrawable?.setProgress(1.0f)
                    toggle.isDrawerIndicatorEnabled = false
                }
            } else {
                setMapViewsVisible(true)
                supportActionBar?.setTitle(R.string.navigation_bar_title)
                drawerToggle?.let { toggle ->
                    toggle.drawerArrowDrawable?.setProgress(0.0f)
                    toggle.isDrawerIndicatorEnabled = true
                }
            }
            // Recreates the menu so the filter item follows the back stack.
            invalidateOptionsMenu()
        }

        navigationBar?.let { bar ->
            if (event.isVisible) {
                if (!event.isTitleOnly) {
                    setMapViewsVisible(false)
                    if (event.navigationId != -1) {
                        bar.setBackNavigation(event.navigationId)
                    } else {
                        bar.setBackNavigation(event.title as? String)
                    }
                } else {
                    bar.setTitle(event.title as? String)
                }
            } else {
                setMapViewsVisible(true)
                bar.showDrawerNavigation()
            }
        }
    }

    fun onEventMainThread(event: ChatService.ChatEvent) {
        updateChatBadge()
    }

    /**
     * Branding resets the map for the agent, and messages open chat. shouldReset then returns to
     * Map and clears the fragments.
     */
    fun onEventMainThread(event: AgentEvent) {
        when (event.type) {
            AgentEvent.Type.BRANDED -> resetForAgent(event.agent)
            AgentEvent.Type.MESSAGES -> openChat(null)
            else -> {}
        }

        if (event.shouldReset) {
            val menuView = findViewById<NavigationMenuView>(R.id.navigation_menu)
            if (menuView != null) {
                menuView.selectMenuButton(NavigationMenuView.MenuButton.Map)
            } else {
                toggleDrawer(GravityCompat.START)
            }
            FragmentUtils.popAllFragments(supportFragmentManager)
        }
    }

    fun onEventMainThread(event: WidgetActionEvent) {
        // Action type 3 opens its URL in a custom tab
        if (event.action.type == 3) {
            viewModel.openUrl(
                this, this, event.actionUrl,
                addHeaders = event.action?.isProtected ?: false,
                userAgent = event.action?.userAgent
            )
        } else {
            val intent = Intent(this, ListingDetailsActionActivity::class.java)
            intent.putExtra("widgetAction", event)
            intent.putExtra("useDialogTheme", true)
            startActivity(intent)
        }
    }

    /**
     * Each deep link is handled once: the sticky copy is removed even when it has no path type.
     */
    fun onEventMainThread(deepLink: DeepLink) {
        if (deepLink.pathType != null) {
            val menuView = findViewById<NavigationMenuView>(R.id.navigation_menu)
            when (deepLink.pathType) {
                DeepLink.PathType.ChatConversation -> openChat(deepLink.getParam("id"))
                DeepLink.PathType.Menu -> {
                    if (menuView != null) {
                        menuView.selectMenuButton(NavigationMenuView.MenuButton.More)
                    } else {
                        toggleDrawer(GravityCompat.START)
                    }
                }
                // Opens the end drawer, the one the filter button toggles.
                DeepLink.PathType.ListingSearch -> toggleDrawer(GravityCompat.END)
                DeepLink.PathType.ShareApp -> {
                    if (menuView != null) {
                        menuView.selectMenuButton(NavigationMenuView.MenuButton.More)
                        val view = findViewById<UserAccountView>(R.id.user_account_view)
                        view?.setMenuOption(ContactMenuOption.ShareApp)
                    } else {
                        contactMenuView?.selectOptionWithAction(ContactMenuOption.ShareApp)
                    }
                }
                DeepLink.PathType.Tutorial -> {
                    // The tutorial is shown only if it is not already showing and the device is
                    // not a tablet, so repeated deep links never stack copies.
                    if (!FragmentUtils.isShowing(supportFragmentManager, OnboardingTutorialFragment.TAG) && !BaseApplication.isTablet) {
                        val fragment = OnboardingTutorialFragment.newInstance()
                        FragmentUtils.show(supportFragmentManager, fragment)
                    }
                }
                else -> {}
            }
        }
        EventBus.removeSticky(deepLink)
    }

    /**
     * Refreshes branding and the criteria context, and updates the analytics identity for
     * non-agents. It then clears the map, the list and the count text, and searches again.
     */
    fun onEventMainThread(event: SessionResetEvent) {
        if (event.isReset) {
            contactMenuView?.refreshBranding()

            val menuView = findViewById<NavigationMenuView>(R.id.navigation_menu)
            menuView?.bindAgentInfo()

            val criteriaFragment = FragmentUtils.findFragment(supportFragmentManager, "SearchCriteriaFragment") as SearchCriteriaFragment?
            criteriaFragment?.onSearchContextChanged()

            if (!AgentBranding.isAgentRole()) {
                HsAnalytics.updateUserType()
                HsAnalytics.identifySegmentUser()
            }

            mapFragment?.let {
                cancelPendingRequests()
                it.clearPolygonList()
                it.refreshMarkers()
                it.setAnnotations(null)
            }

            listFragment?.replaceAnnotations(null, false)
            resetScrollPosition(-1, -1)

            endDrawMode()
        }
        EventBus.removeSticky(event)
    }

    fun onEventMainThread(event: ErrorEvent) {
        EventBus.removeSticky(event)
    }

    fun onEventMainThread(event: StartupStatusEvent) {}
    // endregion
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleChatIntent(intent)
        handleChatDeepLink(intent)
        handleSearchIntent(intent)
        applyFilterFromIntent(intent)
        handleIntent(intent)
        handleMapShowingExtra(intent)
    }

    /**
     * Filter toggles the criteria drawer and logs it. Home pops the back stack first and still
     * falls through to the parent handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.filter) {
            toggleDrawer(Gravity.END)
            searchViewModel.trackFilterOpened(this)
            return true
        }
        if (item.itemId == android.R.id.home && supportFragmentManager.backStackEntryCount > 0) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Undoes onResume's receiver, search listener, layout listener and location updates, and
     * stores the criteria and map region on the application for restoreMapRegion to reuse.
     */
    public override fun onPause() {
        super.onPause()
        unregisterReceiver(connectivityReceiver)
        val app = application as? BaseApplication ?: return
        app.setLastFilterCriteria(currentCriteria())
        if (mapFragment != null) {
            app.setLastMapRegion(mapFragment?.getCoordinateRegion())
            mapLocationInitialized = mapFragment?.getCoordinateRegion() != null
        }
        stopLocationUpdates()
        searchEngine?.setListener(null)
        getContentView().viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each granted entry acts. Code 0 (from restoreMapRegion) moves to the last known location
        // if it is inside the default region, or otherwise to the brand zoom region. Code 1 (from
        // startLocationUpdates) starts updates and returns.
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 0) {
                    try {
                        mapFragment?.setMyLocationEnabled(true)
                        val tracker = locationTracker
                        if (tracker != null) {
                            val location: Location? = tracker.findBestLastKnownLocation()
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
                            tracker.startLocationUpdates()
                            return
                        }
                    } catch (e: PermissionDeniedException) {
                        // Location access is still refused; no updates are requested
                    }
                }
            }
        }
        // After the location request (code 0), notifications are requested next, whether or not
        // location was granted.
        if (requestCode == 0) {
            requestNotificationPermission()
        }
    }

    /**
     * Registers the receiver and search listener, rebuilds the footer, handles a pending chat
     * push, and positions the map if that has not happened yet.
     */
    public override fun onResume() {
        super.onResume()
        registerReceiver(connectivityReceiver, NetworkUtils.createConnectivityFilter())
        searchEngine?.setListener(this)
        if (hasLocationPermission) {
            startLocationUpdates()
        }
        configureFooterNavigation()
        handleChatIntent(intent)
        if (!mapLocationInitialized) {
            restoreMapRegion(mapFragment)
        }
        Logger.info("Window focus: " + window.currentFocus)
        getContentView().viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Keys here must match those read in onCreate and restoreState; annotations go to
     * HomeAnnotationCache instead of the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("mapLocationInitialized", mapLocationInitialized)
        outState.putBoolean("mapShowing", viewType == MapViewType.MAP)
        annotations?.let { HomeAnnotationCache.getInstance().setAnnotations(it) }
        val view = findViewById<View>(R.id.outside_region_message)
        if (view != null) {
            outState.putBoolean("mapOutsideRegionMessageVisible", view.visibility == View.VISIBLE)
        }
        val marker = mapFragment?.getSelectedMarker()
        if (marker != null) {
            // Only a marker whose data is a HomeAnnotation is saved; other selections are dropped.
            val annotation = marker.getData() as? HomeAnnotation
            if (annotation != null) {
                outState.putParcelable("mapSelectedMarker", annotation)
            }
        }
    }

    /**
     * Commute overlays and polygons are applied on every start, pairing with the clear in onStop.
     */
    public override fun onStart() {
        super.onStart()
        applyCommuteTimes()
        applyFilterCriteria(currentCriteria())
    }

    /**
     * Persists the marker cache and removes commute overlays.
     */
    override fun onStop() {
        super.onStop()
        saveRecentlyViewedPins()
        clearCommuteTimes()
    }

    /**
     * Analytics fires only when the end drawer is about to open.
     */
    override fun onSearchClicked() {
        val layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (layout != null && !layout.isDrawerOpen(Gravity.END)) {
            searchViewModel.trackFilterOpened(this)
        }
        toggleDrawer(Gravity.END)
    }

    override fun onLocationChanged(latitude: Double, longitude: Double) {
    }

    override fun onLoaded(
        filterCriteria: FilterCriteria,
        propertyList: List<HomeAnnotation>,
        pendingCount: Int
    ) {
        this.pendingCount = pendingCount
        when {
            // Favourites and hidden searches refresh the managers' lists from the results.
            filterCriteria.isFavoritesOnly() -> FavoriteManager.getInstance().setFavorites(propertyList)
            filterCriteria.isHiddenListingsOnly() -> HiddenListingManager.getInstance().setHidden(propertyList)
        }
        // Markers come first, then the list; after the list has sorted, the selection is restored.
        val prepared = prepareAnnotations(propertyList)
        updateResults(propertyList, false) { refreshSelectedAnnotation(this) }
        val specificServerSearch = filterCriteria.isSpecificServerSearch()
        // The count uses the filtered list and counts related listings. Example: one result with
        // no related listings, with autoOpenSingleResult set, schedules that listing's preview.
        val resultCount = countAnnotations(prepared)
        updateZoomLevel(resultCount, specificServerSearch)
        if (resultCount == 1 && autoOpenSingleResult) {
            scheduleAnnotationPreview(prepared?.get(0))
        }
        // Limited searches disable the filter item.
        val disableFilter = filterCriteria.isLimitedSearchFilter()
        optionsMenu?.findItem(R.id.filter)?.let { it.isEnabled = !disableFilter }
        annotations = propertyList.toMutableList()
        updateFavoritesMode(filterCriteria)
        setStatusBarState(false)
        // No results add the adjust-criteria hint.
        if (resultCount == 0) {
            statusBar?.showMessage(getString(R.string.adjust_search_criteria), false, false)
        }
        isMapReady = true
        Logger.info("onPropertySearchCompleted()")
    }

    // Hook for subclasses
    protected open fun onMapSetup() {}

    /**
     * Example: 600 results with a maximum of 500 keep the 500 newest by listing date. Region-list
     * searches are never trimmed.
     */
    override fun processAnnotations(
        filterCriteria: FilterCriteria,
        propertyList: List<HomeAnnotation>,
        totalAvailable: Int
    ): List<HomeAnnotation> {
        Logger.info("onProcessPropertySearchResults()")
        var processedList = propertyList
        val max = MapSearchController.getMaxPlaces()
        if (processedList.size >= max
            && filterCriteria.getLocationSearchType() != HomeOptions.SearchType.REGION_LIST) {
            val sort = SortField(PropertyField.LISTING_DATE.getName(), SortField.SortOrder.DESCENDING)
            val sorted = AnnotationSorter.getInstance().sort(processedList, sort)
            processedList = sorted.subList(0, max)
        }
        return processedList
    }

    /**
     * With zoom-level enhancements and a region under 2 degrees, this retries with the current
     * region. Otherwise it empties the results, updates the count via updateZoomLevel(-1, false)
     * and shows the too-many message.
     */
    open fun onTooManyPropertySearchResults(filterCriteria: FilterCriteria) {
        val currentRegion = mapFragment?.getCoordinateRegion()
        if (currentRegion != null && brand.getBoolean("mraEnableZoomLevelEnhancements") && currentRegion.longitudeSpan < 2.0) {
            performSearch(FilterCriteria.withRegion(currentCriteria(), currentRegion))
        } else {
            setStatusBarState(false)
            val emptyList = ArrayList<HomeAnnotation>(0)
            annotations = emptyList
            prepareAnnotations(emptyList)
            showAnnotations(emptyList, false)
            updateZoomLevel(-1, false)
            statusBar?.showMessage(getString(R.string.too_many_results), false, false)
            selectedAnnotation = null
        }
        Logger.info("onTooManyPropertySearchResults()")
    }

    /**
     * Resets the fragment's markers and forgets pending annotations, so the next filter run adds
     * everything again.
     */
    protected fun cancelPendingRequests() {
        mapFragment?.resetMarkers()
        pendingAnnotations?.clear()
    }

    /**
     * Uses the map's region, or the application's remembered region when the map has none.
     */
    protected fun prepareAnnotations(annotationList: List<HomeAnnotation>?): List<HomeAnnotation>? {
        val region = mapFragment?.getCoordinateRegion()
        return filterAnnotations(annotationList, region ?: BaseApplication.mapRegionValue)
    }

    companion object {
        private val TAG: String = MapActivity::class.java.simpleName

        private val PARCEL_BOUNDARY: String = "parcel_boundary"

        /**
         * Clears the pending flag; a refusal offers a choice between the settings screen and
         * do-not-ask-again.
         */
        private fun onNotificationPermissionResult(
            thisActivity: MapActivity,
            isGranted: Boolean
        ) {
            thisActivity.notificationPermissionPending = false
            if (!isGranted) {
                MaterialAlertDialogBuilder(thisActivity, R.style.ThemeOverlay_Material_Dialog)
                    .setTitle(R.string.notification_permissions_dialog_title)
                    .setMessage(R.string.notification_permissions_dialog_text)
                    .setPositiveButton(R.string.notification_permissions_dialog_positive) { di, _ ->
                        openNotificationSettings(thisActivity, di)
                    }
                    .setNegativeButton(R.string.notification_permissions_dialog_negative) { di, _ -> onNotificationPermissionDeclined(di) }
                    .show()
            }
        }

        /**
         * Opens the system notification settings for this app and dismisses the dialog.
         */
        private fun openNotificationSettings(thisActivity: MapActivity, di: DialogInterface) {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(
                Settings.EXTRA_APP_PACKAGE,
                BaseApplication.getApplication().packageName
            )
            thisActivity.startActivity(intent)
            di.dismiss()
        }

        /**
         * Stores the flag that requestNotificationPermission checks, so the system prompt is not
         * launched again.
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

        /**
         * name of the shared preference for recently viewed pins
         */
        const val SP_RECENTLY_VIEWED_PINS = "recentlyViewedPins"
        /**
         * Must equal the literal key written in onSaveInstanceState.
         */
        const val SP_MAP_OUTSIDE_REGION_MESSAGE = "mapOutsideRegionMessageVisible"

        /**
         * Selects and clicks the marker only while the map fragment is still added; a missing
         * marker does nothing.
         */
        private fun selectAnnotation(activity: MapActivity, annotation: HomeAnnotation?) {
            val fragment = activity.mapFragment
            if (fragment != null && fragment.isAdded) {
                val marker = activity.mapFragment?.findMarker(annotation)
                if (marker != null) {
                    activity.mapFragment?.selectMarker(marker)
                    activity.onMarkerClicked(marker)
                }
            }
        }

        /**
         * Pushes a test activity-feed notification; it is reached only from the debug button.
         */
        private fun clearActivityFeedNotifications(view: View?) {
            ActivityFeedNotificationUtil.pushTestNotification()
        }

        // Applies criteria picked from search suggestions, except the current-location entry
        private fun applySearchCriteria(activity: MapActivity, criteria: FilterCriteria?) {
            if (criteria != null) {
                val searchItem: MraSearchItem? = criteria.searchItem
                if (searchItem?.type != HomeOptions.SearchItem.CURRENT_LOCATION) {
                    activity.applyFilterCriteria(criteria)
                    activity.resetMapState(false)
                    activity.searchCriteriaApplied = true
                    activity.applySearchCriteria(criteria)
                }
            }
        }

        /**
         * Runs after the list sorts. A pending selectedAnnotation wins over the map's current
         * marker, and a marker that no longer exists is deselected. selectedAnnotation is always
         * cleared at the end.
         */
        private fun refreshSelectedAnnotation(activity: MapActivity) {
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
            activity.selectedAnnotation = null
        }

        /**
         * Closing all drawers first keeps only one side open.
         */
        private fun openDrawerNow(drawer: DrawerLayout, gravity: Int) {
            drawer.closeDrawers()
            drawer.openDrawer(gravity)
        }

        /**
         * Shows a tap target for each unseen overlay whose target view is found; only
         * activity_feed maps to a view, and only while the feed is new. Both a click and a
         * dismissal record the time that handleActivityFeedEvent reads, and the overlay is marked
         * seen as soon as it is shown.
         */
        private fun showTapTargets(
            activity: MapActivity,
            events: ObservableList<Event<AppConfigQuery.Overlay>>?
        ) {
            if (events == null) {
                return
            }
            for (event in events) {
                if (event == null) {
                    continue
                }
                val overlay = event.getContent() ?: continue

                if (overlay.seen == true) {
                    continue
                }

                val targetView: View? = when (overlay.target) {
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
                        TapTarget.forView(targetView, overlay.title, overlay.body)
                            .tintTarget(false)
                            .targetRadius(28),
                        object : TapTargetView.Listener() {
                            override fun onTargetClick(view: TapTargetView) {
                                super.onTargetClick(view)
                                activity.mapViewModel.overlaySeenTimes[overlay] = System.currentTimeMillis()
                                if (overlay.target == "activity_feed") {
                                    activity.handleActivityFeedEvent()
                                }
                            }

                            override fun onTargetDismissed(view: TapTargetView, userInitiated: Boolean) {
                                super.onTargetDismissed(view, userInitiated)
                                activity.mapViewModel.overlaySeenTimes[overlay] = System.currentTimeMillis()
                            }
                        }
                    )
                    activity.mapViewModel.markOverlaySeen(overlay)
                }
            }
        }

        /**
         * Shifts the side menu, navigation bar and account view by the status bar height, then
         * removes the listener so this happens only once.
         */
        private fun applyWindowInsets(activity: MapActivity, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val statusBarHeight = insets.systemWindowInsetTop
            val menuLayout = activity.findViewById<NavigationMenuView>(R.id.navigation_menu)
            menuLayout?.addAgentContainerOffset(statusBarHeight)
            activity.navigationBar?.adjustHeight(statusBarHeight)
            activity.findViewById<UserAccountView>(R.id.user_account_view)
                ?.shiftPadding(statusBarHeight)
            ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(android.R.id.content), null)
            return insets
        }

        @JvmField
        val MAP_REQUEST_CODE = 1

        /**
         * Overlay id for the boundary outline: loadBoundaries draws with it, and onRegionChanged
         * removes the overlay by it.
         */
        private val CURRENT_LOCATION_ID = ""
    }
}
