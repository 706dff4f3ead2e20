package com.aldevex.activities

import android.content.BroadcastReceiver
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import app.brand.BrandConfig
import app.databinding.ActivityMapBinding
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.chat.ChatService
import com.aldevex.commute.CommuteTimeManager
import com.aldevex.contacts.ui.ContactsActivity
import com.aldevex.events.CommuteTimeEvent
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MlsCartsDialogFragment
import com.aldevex.fragments.MortgageCalculatorFragment
import com.aldevex.fragments.MraMapFragment
import com.aldevex.fragments.PropertyListFragment
import com.aldevex.maps.GeoJsonConverter
import com.aldevex.maps.MapMarker
import com.aldevex.search.AnnotationMarker
import com.aldevex.search.CoordinateRegion
import com.aldevex.search.CoordinateRegionPolygon
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeAnnotationSearchCallback
import com.aldevex.search.MapSearchController
import com.aldevex.search.SearchCriteriaFactory
import com.aldevex.search.ThemeItem
import com.aldevex.ui.adapters.RecyclerAdapterToListAdapterWrapper
import com.aldevex.util.ViewUtils
import com.aldevex.util.ktx.attachSearchableInfo
import com.aldevex.util.ktx.clearInnerMargins
import com.aldevex.util.ktx.containsElement
import com.aldevex.util.ktx.getCloseButton
import com.aldevex.util.ktx.getSearchTextView
import com.aldevex.util.ktx.setCloseIcon
import com.aldevex.util.ktx.tintIcons
import com.aldevex.viewmodel.ToolbarViewModel
import com.aldevex.views.ContactMenuView
import com.aldevex.views.NavigationMenuView
import com.aldevex.widgets.HorizontalSlidingPane
import com.aldevex.widgets.NavigationBar
import com.aldevex.widgets.StatusBarView
import logging.Logger
import ui.SearchSuggestionsAdapter
import java.util.LinkedHashMap

open class MapActivity : CustomTabsActivity(), HomeAnnotationSearchCallback,
    MraMapFragment.MapListener, NavigationBar.NavigationBarListener {
    /**
     * Returns the app-wide brand configuration singleton.
     */
    protected val brand: BrandConfig by lazy { BrandConfig.getInstance() }

    protected var annotations: MutableList<HomeAnnotation>? = null
        private set

    private var pendingAnnotations: MutableList<HomeAnnotation>? = null
    private var annotationsById: LinkedHashMap<String, AnnotationMarker>? = null

    /**
     * Provides convenient access to views.
     */
    private lateinit var binding: ActivityMapBinding
    private var statusBar: StatusBarView? = null

    protected var navigationBar: NavigationBar? = null
        private set

    protected var contactMenuView: ContactMenuView? = null
        private set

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

    private var searchEngine: MapSearchController? = null
    private var connectivityReceiver: BroadcastReceiver? = null
    private var isSearchInProgress: Boolean = false
    private var autoOpenSingleResult: Boolean = false
    private var firstLoad: Boolean = false
    private var hasLocationPermission: Boolean = false
    private var mapLocationInitialized: Boolean = false
    private var isListVisible: Boolean = false
    private var isFilterChanged: Boolean = false
    private var isRefreshing: Boolean = false
    private var pendingCount: Int = 0


    /**
     * Applies the polygons drawn on the map as the search area.
     */
    private fun resetMapSearch() {
        mapFragment?.hideDrawOverlay()
        mapFragment?.hideMarkerInfoWindows()
        mapFragment?.redrawPolygons()
        mapFragment?.showFavorites()
        stopLocationUpdates()

        // The criteria object is updated in place, so the polygons, GeoJSON and title set below
        // stay with the current criteria passed on to applyFilterCriteria.
        val criteria = getCurrentCriteria()

        // Update criteria
        mapFragment?.getPolygons()?.also {
            criteria.geoJsonData = GeoJsonConverter.toGeoJson(it)
            criteria.mapPolygonRegions = it
            criteria.searchTitle = "Draw Tool"
        }

        applyFilterCriteria(criteria)
    }

    private fun showMlsCarts() {
        // The carts dialog is shown and the access tracked only when it is not already showing, so
        // repeated taps do not stack dialogs.
        if (!FragmentUtils.isShowing(
                supportFragmentManager,
                MlsCartsDialogFragment.getTag()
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

    private fun handleIntent(intent: Intent) {
        // Only targets listed among the activity-feed notification types are acted on; the feed
        // opens only when an "event" extra is also present.
        intent.getStringExtra("target").takeIf {
            it != null && containsElement(it, ActivityFeedNotificationUtil.NotificationTypes.getNotificationTypes())
        }?.let { target ->
            intent.getStringExtra("event")?.let { openActivityFeed(it) }
        }
    }

    private fun showHomeDetails(annotation: HomeAnnotation?) {
        var fragment = FragmentUtils.findFragment(
            supportFragmentManager,
            MortgageCalculatorFragment.getTag()
        ) as MortgageCalculatorFragment?

        if (fragment == null) {
            fragment = MortgageCalculatorFragment.newInstance(annotation)
        } else {
            val mls = fragment.mlsNumber
            // The cached calculator is reused only when it already shows the same listing, or when
            // both sides have no listing; any mismatch in MLS number, or one side empty and the
            // other not, builds a fresh instance.
            if ((TextUtils.isEmpty(mls) && annotation != null) ||
                (annotation == null && !TextUtils.isEmpty(mls)) ||
                (annotation != null && !TextUtils.isEmpty(mls) && annotation.mlsNumber != mls)) {
                fragment = MortgageCalculatorFragment.newInstance(annotation)
            }
        }

        // A non-null annotation on a tablet uses FragmentUtils.show; every other case, including a
        // null annotation, goes through showFragment.
        if (annotation != null && BaseApplication.tabletCount) {
            FragmentUtils.show(supportFragmentManager, fragment)
        } else {
            FragmentUtils.showFragment(supportFragmentManager, fragment)
        }
    }

    private fun setOutsideRegionMessage(show: Boolean) {
        findViewById<View>(R.id.outside_region_message)?.also {
            // The view's tag marks that it has been expanded once; once set, later show requests
            // fall to the collapse branch instead of expanding again.
            if (show && it.tag == null) {
                ViewUtils.expandView(it)
                it.tag = true
            } else {
                ViewUtils.collapseView(it, true)
            }
        }
    }

    private fun updateChatBadge() {
        val statusChatBadgeEnabled = ChatService.getInstance().isEnabled

        val sideMenu = findViewById<NavigationMenuView>(R.id.navigation_menu)
        val bottomMenu = binding.bottomNavigation
        // When the bottom navigation yields a badge, the side menu indicator is not touched; the
        // side menu is only updated when no badge can be obtained.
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
        HsAnalytics.trackEvent(AnalyticEvent.MLS_INTEGRATION___ACCESS_CONTACTS)
    }

    private fun clearCommuteTimes() {
        val list = CommuteTimeManager.getInstance().commuteTimesList
        if (list != null) {
            val array = list.toTypedArray()
            onEvent(CommuteTimeEvent(CommuteTimeEvent.State.Clear, false, *array))
        }
    }

    /**
     * Processes intent objects that may have been passed to the activity.
     */
    private fun handleChatIntent(intent: Intent?) {
        // With chat disabled by brand config, neither the conversation nor the chat badge is
        // updated.
        if (!brand.getBoolean("mraEnableChat")) {
            return
        }

        // A null argument falls back to the activity's own launch intent.
        val chatIntent = intent ?: getIntent()

        if (chatIntent != null) {
            if (chatIntent.hasExtra("selectedConversation")) {
                openChat(chatIntent.getStringExtra("selectedConversation"))
                // The extra is removed after use so that the same conversation is not opened again
                // when this intent is handled a second time.
                chatIntent.removeExtra("selectedConversation")
                HsAnalytics.trackEventFull("chat", "open a chat", "in app push notification")
                HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperty("Connect Chat Opened", "source", "from push"))
            }
        }

        updateChatBadge()
    }

    private fun applyHiddenListingsFilter() {
        val criteria = SearchCriteriaFactory.getHiddenListingsFilterCriteria()
        getSearchViewModel().getHiddenFilter().value = criteria
    }

    private fun clearDrawTools() {
        mapFragment?.hideMarkerInfoWindows()
        mapFragment?.clearPolygonList()
        val criteria = getCurrentCriteria()
        // Only the draw-related fields of the current criteria are reset here; no new search is
        // started from this method.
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
        // With a null or empty result list, pending requests are cancelled and the same empty or
        // null list is handed back.
        if ((mapFragment?.isAdded == true) && (region != null)) {
            if (!annotations.isNullOrEmpty()) {
                // The map is considered zoomed out when the latitude span is >= 0.085
                val b = region.latitudeDelta >= 0.08500000089406967

                // firstLoad here tracks whether the map was zoomed out on the previous pass, not
                // whether this is the first load; a flip between zoomed in and zoomed out
                // invalidates every request still in flight.
                if (this.firstLoad != b) {
                    // The zoom state changed: cancel all pending requests.
                    this.firstLoad = b
                    cancelPendingRequests()
                } else {
                    // Remove any annotations that are still pending & not in the new search
                    // results.
                    val clone = this.pendingAnnotations?.let { ArrayList(it) }

                    clone?.removeAll(annotations)
                    if (clone != null) {
                        mapFragment?.removeAnnotations(clone)
                    }
                }

                // Each result is kept only if it is already pending or addAnnotationToMap accepts
                // it, so the returned list can be shorter than the input.
                var newList = ArrayList<HomeAnnotation>(annotations.size)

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
                // The pending list is replaced in place rather than reassigned; if
                // pendingAnnotations is null these two calls do nothing and nothing is tracked as
                // pending.
                this.pendingAnnotations?.clear()
                this.pendingAnnotations?.addAll(newList)

                return newList
            } else {
                // No results: cancel all pending requests.
                cancelPendingRequests()
            }
        }

        // Reached when the map fragment is not added or the region is null, in which case the
        // input is returned unfiltered and pending state is left alone.
        return annotations
    }

    override fun onMarkerSelected(marker: MapMarker<*>?) {
        // Markers whose data is not a HomeAnnotation, or a null marker, are ignored.
        val annotation = marker?.data as? HomeAnnotation ?: return

        // A cluster opens a property preview; a single listing opens its details.
        if (annotation.isCluster) {
            showPropertyPreview(annotation)
        } else {
            openListingDetails(annotation)
        }
    }

    override fun onBackClicked() {
        onBackPressed()
    }

    override fun onFragmentAttached(fragment: MraMapFragment) {
        // The map starts non-interactive when attached; the stored region is restored only until
        // the map location has been initialized.
        fragment.setMapInteractive(false)
        if (!this.mapLocationInitialized) {
            restoreMapRegion(fragment)
        }

        // Polygons already held in the current criteria are drawn again on a newly attached map.
        getCurrentCriteria().mapPolygonRegions?.let {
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
        // Nothing is sent to the list when its fragment is not added or the list is null.
        if ((listFragment?.isAdded == true) && (list != null)) {
            val newList: ArrayList<HomeAnnotation> = ArrayList(list.size)

            // With marker clusters enabled, each cluster is replaced by its members so the list
            // shows individual listings; null entries are dropped in both branches.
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

    override fun onContactClicked() {
        HsAnalytics.trackScreen(this, "menu")
        openDrawer(GravityCompat.START)
    }

    protected fun endDrawMode(): Boolean {
        return performSearch(getCurrentCriteria())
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
        // otherwise the plural string is picked with quantity 2 and filled with resultCount.
        val text = when {
            maxResults < 0 -> ""
            maxResults == 0 -> resources.getString(R.string.no_listings_found)
            resultCount == 0 -> resources.getString(R.string.properties_newest_found, 75)
            else -> resources.getQuantityString(R.plurals.properties_found, 2, resultCount)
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
        // Criteria are reset and pending requests cancelled before the parent logout runs.
        getCurrentCriteria().setDefaultValues()
        annotationsById?.clear()
        updateNavigationMenu()
        annotationsById?.clear()
        cancelPendingRequests()
        super.logout()
    }

    override fun onFailed(criteria: FilterCriteria?, e: Exception) {
        setStatusBarState(false)
        Logger.log("onPropertySearchError()")
    }

    override fun onPolygonAdded(polygon: CoordinateRegionPolygon) {

    }

    protected open fun getMarkerColor(annotation: HomeAnnotation): Int {
        return annotation.getThemeColor(ThemeItem.ColorType.BACKGROUND, false)
    }

    protected open fun getMarkerPrice(annotation: HomeAnnotation): String {
        return annotation.markerListingPrice
    }

    fun setupSearchView(searchView: SearchView) {
        getSearchViewModel().bindSearchView(searchView)

        getSearchViewModel().focusChanged.observe(this) { isFocused ->
            onSearchFocusChanged(this, searchView, isFocused)
        }

        getSearchViewModel().suggestionSelected.observe(this) { item ->
            onSuggestionSelected(this, searchView, item)
        }

        searchView.attachSearchableInfo(this)

        searchView.setCloseIcon(R.drawable.ic_cancel_black_24dp)

        searchView.tintIcons(R.color.toolbar_search_hint_color)

        searchView.getSearchTextView()?.setTextColor(ContextCompat.getColor(searchView.context, R.color.toolbar_search_text_color))

        searchView.clearInnerMargins()

        getSearchViewModel().queryHint.observe(this) { hint ->
            applyQueryHint(searchView, hint)
        }

        val closeBtn = searchView.getCloseButton()
        closeBtn?.setOnClickListener { view ->
            onClearSearchClick(this, searchView, view)
        }

        val textView = searchView.getSearchTextView()
        // The suggestion dropdown is attached only on tablets or when the brand does not place the
        // search bar in the main view.
        if (textView != null && (BaseApplication.tabletCount || !BrandConfig.getInstance().isSearchBarInMainView)) {
            val adapter = SearchSuggestionsAdapter(getSearchViewModel())
            val listAdapter = RecyclerAdapterToListAdapterWrapper(adapter)
            getSearchViewModel().results.observe(this) { results ->
                refreshAdapterList(adapter, listAdapter, results)
            }

            textView.setAdapter(listAdapter)
            textView.dropDownAnchor = searchView.id

            val context = textView.context
            val resources = context?.resources
            if (resources != null) {
                // The dropdown is offset by the normal padding only when resources are available
                // from the text view's context.
                textView.dropDownVerticalOffset = resources.getDimensionPixelOffset(R.dimen.normal_padding)
            }

            textView.setOnFocusChangeListener { view, hasFocus ->
                onListFocusChanged(listAdapter, this, view, hasFocus)
            }
        }
    }

    /**
     * The toolbar view model is created on first use of toolbarViewModel and then reused.
     */
    private val toolbarViewModelDelegate = lazy {
        ToolbarViewModel(getMlsSearchService()) { item ->
            onNavigationItemSelected(item)
        }
    }

    protected val toolbarViewModel: ToolbarViewModel get() = toolbarViewModelDelegate.value

    override fun onMarkerClicked(marker: MapMarker<*>) {
        val annotation = marker.data as? HomeAnnotation
        if (annotation != null) {
            selectMarker(marker)
            // Only annotations that have both an MLS number and a listing id are stored in
            // annotationsById, keyed by MLS number; a later marker with the same MLS number
            // replaces the earlier one.
            if (!TextUtils.isEmpty(annotation.mlsNumber) && !TextUtils.isEmpty(annotation.listingId)) {
                annotationsById?.put(annotation.mlsNumber, AnnotationMarker(annotation))
            }
            addAnnotationToMap(annotation)
            val pane: HorizontalSlidingPane? = getSlidingPane()
            // The list selection follows a marker click only when both the list fragment and the
            // sliding pane exist.
            if (listFragment != null && pane != null) {
                listFragment?.selectProperty(marker.data as? HomeAnnotation, false, true)
            }
        }
    }

    override fun observeReviewRequests() {
        super.observeReviewRequests()
        val activity = this
        getAskForReviewViewModel().reviewRequests.observe(this) { request ->
            showOpinionDialog(activity, request)
        }
    }

    override fun onMapTouched() {
        listFragment?.clearSelection()
    }

    companion object {

    }

}
