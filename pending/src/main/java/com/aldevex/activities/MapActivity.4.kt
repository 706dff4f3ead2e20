package com.aldevex.activities

import app.agent2.AgentBranding
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Spanned
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.google.gson.GsonBuilder
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.activityfeed.ui.ActivityFeedActivity
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.apis.MraSearchItem
import com.aldevex.fragments.AccountDetailFragment
import com.aldevex.fragments.AgentProfileFragment
import com.aldevex.fragments.AgentSearchFragment
import com.aldevex.fragments.AppFeedbackFragment
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MraMapFragment
import com.aldevex.fragments.SearchCriteriaFragment
import com.aldevex.models.Agent
import com.aldevex.search.AnnotationMarker
import com.aldevex.search.Coordinate
import com.aldevex.search.CoordinateRegion
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeAnnotationSearchCallback
import com.aldevex.search.PropertyField
import com.aldevex.ui.adapters.RecyclerAdapterToListAdapterWrapper
import com.aldevex.util.ktx.getSearchTextView
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import com.aldevex.viewmodel.UserLikesAppSentiment
import com.aldevex.views.ContactMenuView
import com.aldevex.views.NavigationMenuView
import com.aldevex.views.UserAccountView
import com.aldevex.widgets.HorizontalSlidingPane
import com.aldevex.widgets.NavigationBar
import com.aldevex.widgets.StatusBarView
import app.brand.BrandConfig
import app.databinding.ActivityMapBinding
import dev.jaldalix.ktx.replaceItems
import logging.Logger
import tasks.BoundaryTask
import ui.SearchSuggestionsAdapter
import kotlin.math.ceil

open class MapActivity :
    CustomTabsActivity(),
    HomeAnnotationSearchCallback,
    MraMapFragment.MapListener,
    NavigationBar.NavigationBarListener {
    private lateinit var binding: ActivityMapBinding

    protected val brand by lazy { BrandConfig.getInstance() }

    private var mapReady = false
    private var mapLocationInitialized = false

    companion object {
        private val CURRENT_LOCATION_ID = ""
    }

    private val searchViewModel: SearchSuggestionsViewModel by viewModels()

    private lateinit var activityResultLauncher: ActivityResultLauncher<String>

    private var connectivityReceiver: BroadcastReceiver? = null

    private var boundaryTask: BoundaryTask? = null

    private var mapFragment: MraMapFragment? = null
    private var searchCriteriaFragment: SearchCriteriaFragment? = null
    private var statusBar: StatusBarView? = null
    private var anchorView: View? = null
    private var contactMenuView: ContactMenuView? = null
    private var pendingAnnotations: MutableList<HomeAnnotation>? = null
    private var annotations: MutableList<HomeAnnotation>? = null

    private var annotationsById: LinkedHashMap<String, AnnotationMarker>? = null
    private var coordinate: Coordinate? = null
    private var firstLoad = false
    private var isListVisible = false
    private var isMapReady = false

    private var lastRefreshTime: Long = 0L

    private fun showOutsideRegionText(text: String?) {
        findViewById<TextView>(R.id.outside_coordinate_region)?.text = text
    }

    private fun resetForAgent(agent: Agent) {
        findViewById<NavigationMenuView>(R.id.navigation_menu)?.bindAgentInfo()
        findViewById<UserAccountView>(R.id.user_account_view)?.showAgentContact()
        contactMenuView?.refreshBranding()

        // The listing caches are cleared before leaving draw mode, so no annotations from the
        // previous agent survive into the reset map.
        annotations?.clear()
        pendingAnnotations?.clear()

        val app = application
        if (app is BaseApplication) {
            val baseApplication = app
        }

        // A negative refresh time marks the last refresh as unknown, so a time-based refresh check
        // will treat the next load as due.
        lastRefreshTime = -1L
        endDrawMode()
    }

    private fun scheduleAnnotationPreview(annotation: HomeAnnotation?) {
        if (annotation == null) return
        // The preview is deferred by 1550 ms; the annotation is captured, so a later change to the
        // selection does not cancel this selection.
        Handler().postDelayed(
            { selectAnnotation(annotation) },
            1550L
        )
    }

    private fun onListFocusChanged(
        adapter: RecyclerAdapterToListAdapterWrapper,
        view: View,
        hasFocus: Boolean
    ) {
        if (hasFocus && adapter.count > 0) {
            // Re-post the current query to its observers
            val queryText = searchViewModel.getQueryText()
            // Assigning the LiveData its own value re-dispatches the current query to observers;
            // it only runs when the list gains focus and has at least one item, so an empty list
            // never triggers a re-query.
            queryText.value = queryText.value
        }
    }

    private var isFilterChanged = false

    private fun showSaveSearchButton() {
        anchorView = findViewById(R.id.save_search_button)
        if (anchorView != null) {
            applyFilterCriteria(currentCriteria())
            anchorView?.setOnClickListener {
                requestSaveSearch()
            }
        }
    }

    private var panePosition = 0

    private fun collapseDetailsOnClick(v: View?) {
        setOutsideRegionMessage(false)
    }

    private fun bindStatusBar() {
        statusBar = findViewById(R.id.status_bar_header)
    }

    private fun onSuggestionSelected(
        view: SearchView,
        item: MraSearchItem
    ) {
        applySearchItem(item, view)
        exitSearchUi()
    }

    private fun onSearchFocusChanged(searchView: SearchView, hasFocus: Boolean) {
        // Focus opens the full search UI unless the bar is in the main view and the new-search
        // screen is already showing; blocked suggestions drop focus instead.
        if (hasFocus && (!BrandConfig.getInstance().isSearchBarInMainView || !isNewSearchVisible())) {
            if (searchViewModel.getSuggestionsState().isBlocked()) {
                searchView.clearFocus()
            } else {
                enterSearchUi(null, true)
            }
        } else {
            // When focus leaves the field, a selected suggestion is applied rather than the raw
            // typed text.
            val item = searchViewModel.getSelectedSearchItem().value
            item?.let {
                applySearchItem(it, searchView)
            }
        }
    }

    private fun getSearchView(): SearchView? {
        return if (BrandConfig.getInstance().isSearchBarInMainView) {
            binding.toolbarSearch ?: findViewById<SearchView>(R.id.toolbarSearch)
        } else {
            searchCriteriaFragment?.view?.findViewById<SearchView>(R.id.filterSearch)
        }
    }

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
                updateSelectedMarker(marker)
            }
        }
    }

    private fun findPropertyListPane() =
        findViewById<HorizontalSlidingPane>(R.id.property_list_sliding_pane)

    private fun styleDialogButtons(alert: AlertDialog, dialog: DialogInterface) {
        val positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        if (positiveButton != null) {
            positiveButton.setTextAppearance(R.style.TextAppearance_AppCompat_Title)
            // The cast assumes the dialog lays its buttons out in a LinearLayout; any other parent
            // would throw here.
            val params = positiveButton.layoutParams as LinearLayout.LayoutParams
            // A very large weight on both buttons makes them split the button row equally,
            // whatever the other children's weights are.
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

    private fun currentCriteria(): FilterCriteria {
        // The criteria LiveData must already hold a value; the non-null assertion throws if it is
        // read before one is set.
        return searchViewModel.getCriteria().value!!
    }

    private fun onClearSearchClick(searchView: SearchView, view: View?) {
        // The typed text is cleared only while the search field is focused (or its focus state is
        // unknown) and, when the bar is not in the main view, only if no item is selected;
        // otherwise the applied query itself is reset.
        if (searchViewModel.isSearchFocused().value != false &&
            (BrandConfig.getInstance()
                .isSearchBarInMainView || searchViewModel.getSelectedSearchItem()
                .value == null)
        ) {
            val queryText: AutoCompleteTextView? = getSearchTextView(searchView)
            queryText?.text?.clear()
        } else {
            searchViewModel.setQuery(null, true)
        }
    }

    private fun handleActivityFeedEvent(eventJson: String? = null) {
        val widgetIntent = Intent(this, ActivityFeedActivity::class.java)
        if (eventJson != null) {
            widgetIntent.putExtra("eventJson", eventJson)
        }
        startActivity(widgetIntent)

        // Only overlays from the "activity_feed" target shown within the last 5000 ms count as the
        // entry point; older views fall through to the untagged event.
        val events = mapViewModel.getOverlayViewTimes().filter {
            it.key.target == "activity_feed" &&
                    System.currentTimeMillis() - it.value < 5000L
        }

        // The first recent overlay decides the source: a title containing "listing" maps to
        // saved-search listings, "activity" to client activity, and a missing title or anything
        // else to the generic overlay value.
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
        // The internal menu event is tracked on every call, independent of which Segment event was
        // sent.
        HsAnalytics.trackEventInternal(AnalyticEvent.MAP___ACCESS_ACTIVITY_FEED, "from menu")
    }

    private fun setStatusBarState(togglePropertyLoading: Boolean) {
        statusBar?.setUpdating(togglePropertyLoading)
    }

    private fun refreshAdapterList(
        adapter: SearchSuggestionsAdapter,
        listAdapter: RecyclerAdapterToListAdapterWrapper,
        items: List<Any>
    ) {
        val adapterItems = adapter.getItems()
        replaceItems(adapterItems, items)
        adapter.notifyDataSetChanged()
        listAdapter.notifyDataSetChanged()
    }

    private fun clearSearch() {
        val filterCriteria: FilterCriteria = currentCriteria()
        // Clearing takes the first matching case only: an active draw tool is removed before a
        // bounded search is reset, and a favorites-only search keeps its status and listing
        // filters.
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
        // The changed criteria are published first, so observers see them before the search runs
        // on them.
        submitFilterCriteria(filterCriteria)
        performSearch(filterCriteria)
    }

    private fun isSearchUnchanged(criteria: FilterCriteria): Boolean {
        // A pending map center is used once: after zooming to a fixed 0.025 by 0.025 degree span
        // it is removed along with the city or zip text, and true is returned so the caller treats
        // the search as already handled.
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
                // Location updates stop so that a later position fix does not move the map away
                // from the requested center.
                stopLocationUpdates()
            }
            criteria.mapCenterCoordinate = null
            criteria.setLocationSearchCityOrZipCode(null)
            return true
        }
        return false
    }

    private fun showAgentProfile() {
        val fragment = AgentProfileFragment.newInstance()
        FragmentUtils.showFragment(supportFragmentManager, fragment)
        HsAnalytics.trackEventFull(
            "agent branding",
            if (AgentBranding.isAgentRole) "open my profile" else "open branded agent profile",
            AgentBranding.getAgentLabel()
        )
    }

    private fun showAgentRoster() {
        // The roster is shown only if it is not already on screen, so repeated taps do not stack
        // copies; the event is tracked either way.
        if (!FragmentUtils.isShowing(supportFragmentManager, AgentSearchFragment.TAG)) {
            val fragment = AgentSearchFragment.newInstance()
            FragmentUtils.showFragment(supportFragmentManager, fragment)
        }
        HsAnalytics.trackEventFull("agent roster", "open agent roster")
    }

    private fun showFeedbackDialog(dialog: DialogInterface, which: Int) {
        askForReviewViewModel.getSentiment().value = UserLikesAppSentiment.FALSE.key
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

    private fun isCachedMarkerCurrent(property: HomeAnnotation): Boolean {
        val marker: AnnotationMarker? = annotationsById?.get(property.mls)
        if (marker != null) {
            // A cached marker counts as current only if its status and price both match; a stale
            // one is removed so it will be rebuilt.
            if (marker.propertyStatus == property.propertyStatus && marker.price == property.price) return true
            annotationsById?.remove(marker.mlsNumber)
        }
        return false
    }

    private fun emptyBundle(): Bundle? {
        return null
    }

    private fun moveToDefaultZoomRegion() {
        // The market zoom applies only once the map's location is initialized and the brand
        // defines "mraMarketZoomRegion"; location updates then stop so they do not override it.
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

    private fun applyQueryHint(searchView: SearchView, hintText: Spanned?) {
        hintText?.let {
            searchView.queryHint = it
        }
    }

    private fun isNewSearchVisible(): Boolean {
        val frag = supportFragmentManager.findFragmentByTag("new_search")
        // A fragment that was added but hidden does not count as visible.
        return frag != null && frag.isVisible
    }

    private fun showPropertyPreview(annotation: HomeAnnotation) {
        val fragment = AccountDetailFragment.newInstance(annotation)
        FragmentUtils.show(supportFragmentManager, fragment)
    }

    private fun loadRecentlyViewedMarkers(): LinkedHashMap<String, AnnotationMarker> {
        val store = BaseApplication.getSharedPrefs()
        // With no stored set, an empty map is returned.
        val raw = store.getStringSet("recentlyViewedPins", null)
        // The initial capacity is sized so 1000 entries fit without resizing: 1000 / 0.75 =
        // 1333.3, rounded up to 1334.
        val markers = object : LinkedHashMap<String, AnnotationMarker>(
            ceil((1000.toDouble() / 0.75f.toDouble())).toInt(),
            0.75f
        ) {}
        raw?.let {
            val builder = GsonBuilder().create()
            for (entry in it) {
                try {
                    val pp = builder.fromJson(entry, AnnotationMarker::class.java)
                    // Entries are keyed by listing number, so a duplicate in the stored set
                    // overwrites the earlier marker, keeping the later one at the first one's
                    // position.
                    markers.put(pp.mlsNumber, pp)
                } catch (error: Exception) {
                    Logger.error(
                        "Error reading recent marker data"
                    )
                }
            }
        }
        return markers
    }

    private fun loadBoundaries(region: CoordinateRegion) {
        // The query bounds the request to the visible region: ltmn and ltmx are the latitude
        // minimum and maximum, lnmn and lnmx the longitude ones.
        val url =
            "${BaseApplication.getBaseMraUrl()}/listing/boundaries/${BrandConfig.getInstance().getString("mraCustomerShortCode")}?ltmn=${region.minLatitude}&ltmx=${region.maxLatitude}&lnmn=${region.minLongitude}&lnmx=${region.maxLongitude}"
        val task = BoundaryTask { response ->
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
            // The finished task clears the field, so a later load does not cancel a task that has
            // already completed.
            boundaryTask = null
        }
        // Any boundary request still running is cancelled before the new one is recorded, so only
        // the latest region's response is expected to draw.
        boundaryTask?.cancel(true)
        boundaryTask = task
        task.execute(url)
    }

}
