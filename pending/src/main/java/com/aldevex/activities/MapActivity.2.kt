package com.aldevex.activities

import android.content.BroadcastReceiver
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.transition.TransitionManager
import app.brand.BrandConfig
import app.agent2.HomeAnnotationCache
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.fragments.AppFeedbackFragment
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MraMapFragment
import com.aldevex.fragments.PropertyListFragment
import com.aldevex.fragments.SearchCriteriaFragment
import com.aldevex.fragments.SearchSuggestionsFragment
import com.aldevex.search.AnnotationMarker
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeAnnotationSearchCallback
import com.aldevex.search.MapSearchController
import com.aldevex.util.NetworkUtils
import com.aldevex.util.ktx.getSearchTextView
import com.aldevex.views.ContactMenuOption
import com.aldevex.views.ContactMenuView
import com.aldevex.views.MapFooterView
import com.aldevex.widgets.NavigationBar
import com.aldevex.widgets.StatusBarView
import app.databinding.ActivityMapBinding
import logging.Logger
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.regex.Pattern

open class MapActivity : CustomTabsActivity(), HomeAnnotationSearchCallback, MraMapFragment.MapListener, NavigationBar.NavigationBarListener {
    private var annotations: List<HomeAnnotation> = emptyList()
    private var pendingAnnotations: List<HomeAnnotation>? = null
    private var annotationsById: LinkedHashMap<String, AnnotationMarker>? = null
    private var selectedAnnotation: HomeAnnotation? = null
    private var searchUiVisible = false
    private lateinit var binding: ActivityMapBinding
    private var statusBar: StatusBarView? = null
    private var drawerToggle: androidx.appcompat.app.ActionBarDrawerToggle? = null
    private var contactMenuView: ContactMenuView? = null
    private var anchorView: View? = null
    private var optionsMenu: Menu? = null
    private var mapFragment: MraMapFragment? = null
    private var listFragment: PropertyListFragment? = null
    private var searchEngine: MapSearchController? = null
    private var searchCriteriaFragment: SearchCriteriaFragment? = null
    private var broadcastReceiver: BroadcastReceiver? = null
    private var autoOpenSingleResult = false
    private var mapReady = false
    private var lastRefreshTime: Long = 0L
    private var pendingCount = 0
    protected val brand: BrandConfig by lazy { BrandConfig.getInstance() }
    private val toolbarViewModel: Lazy<MapActivityViewModel> = viewModels()
    private val layoutListener by lazy { KeyboardVisibilityListener(this, toolbarViewModel.value) }
    private fun showSearchCriteriaFragment() {
        // Returns early when a fragment with this tag already exists, which avoids stacking a
        // duplicate.
        val fragment = FragmentUtils.findFragment(supportFragmentManager, "SearchCriteriaFragment")
        if (fragment != null) {
            return
        }
        searchCriteriaFragment = BaseApplication.getInstance().createFragment(SearchCriteriaFragment::class.java.simpleName) as? SearchCriteriaFragment
        FragmentUtils.showFragment(supportFragmentManager, searchCriteriaFragment)
    }
    private fun handleContactMenuOption(option: ContactMenuOption) = when (option) {
        ContactMenuOption.ShowEula -> brand.getString("EULA") to R.string.terms_of_use
        ContactMenuOption.ShowPrivacyPolicy -> brand.getString("mraPrivacyPolicyUrl") to R.string.contact_privacy_policy
        ContactMenuOption.ShowTermsOfUse -> brand.getString("mraTermsOfUseUrl") to R.string.contact_terms_of_use
        ContactMenuOption.ShowDisclosure -> brand.getString("mraDisclosureUrl") to R.string.contact_disclosure_title
        else -> null to null
    }.let {
        val url = it.first
        if (url != null) {
            viewModel?.openUrl(this, this, url, titleRes = it.second, useFilename = false)
        }
    }

    private fun restoreState(savedInstanceState: Bundle) {
        annotations = HomeAnnotationCache.getInstance().annotations
        // Starts empty rather than null after a restore.
        pendingAnnotations = arrayListOf()

        if (savedInstanceState.getBoolean(SP_MAP_OUTSIDE_REGION_MESSAGE, false)) {
            setOutsideRegionMessage(true)
        }

        // Annotations are prepared before they are shown. Both use the list from the shared cache,
        // not the bundle.
        prepareAnnotations(annotations)
        showAnnotations(annotations, true)
        // With fragments on the back stack, the map views stay hidden. The saved selected marker
        // and the scroll reset apply only when the map is the top screen.
        if (supportFragmentManager.backStackEntryCount > 0) {
            setMapViewsVisible(false)
        } else {
            selectedAnnotation = savedInstanceState.getParcelable<HomeAnnotation>("mapSelectedMarker")
            mapFragment?.resetScrollPosition(0, 0)
        }
        setMapViewVisible(savedInstanceState.getBoolean("mapShowing"))
        setNoConnectionMessage(NetworkUtils.isConnected(this))
        // -1 marks state restored from a bundle. It makes the next performSearch request a forced
        // search.
        lastRefreshTime = -1

        endDrawMode()
    }

    private fun showAppVersion() {
        try {
            val pi = packageManager.getPackageInfo(packageName, 0)
            // Shows the version name followed by "b" and the version code. A missing package is
            // only logged.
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

        if (mapFragment != null) {
            val mlsNumbers = criteria.mlsNumbers
            // An MLS search, whether a single number or a non-empty list, runs immediately and
            // opens the result on its own if only one comes back.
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
                // A saved map center only goes through the unchanged-search check. No search is
                // started in this branch.
                isSearchUnchanged(criteria)
            } else if (criteria.locationSearchRegion != null && mapFragment?.isMyLocationSelected == false) {
                val searchRegion = criteria.locationSearchRegion
                if (searchRegion != null) {
                    mapFragment?.setMapRegion(searchRegion.latitude, searchRegion.longitude,
                            searchRegion.latitudeSpan, searchRegion.longitudeSpan
                    )
                }
                // clear any active location updates
                stopLocationUpdates()
            } else {
                performSearch(criteria)
            }
            // Notifies the view model with the "saved" source after any branch, but only when a
            // map fragment exists.
            getSearchViewModel().onCriteriaChanged(currentCriteria(), "saved")
        }
    }

    /**
     * When preserveScroll is true, the zoom level and the current pendingCount pass through
     * unchanged. Otherwise pendingCount resets to 0 when it exceeds 75 or the zoom is -1, and
     * maxZoom is capped to 75 once it reaches the controller's maximum. pendingCount is only
     * raised when it is already nonzero. For example, zoom 40 with pending 20 gives 40 and 40, but
     * pending 0 stays 0.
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

            // The count passed on is never above 75, even if pendingCount was raised past it.
            currentCount = minOf(pendingCount, 75)
        }

        resetScrollPosition(maxZoom, currentCount)
    }

    private fun handleDrawToolFooter(v: View) {
        handleDrawTool(v)
        hideMapFooter()
    }

    private fun showMapPolygonSearch(criteria: FilterCriteria) {
        if (mapFragment != null) {
            // A null polygon list is passed as empty. Drawing is turned on and the map tab is
            // selected, so the restored shapes can be seen and edited.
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

    private fun enterSearchUi(query: String?, showSuggestions: Boolean) {
        // A destroyed fragment manager cannot take a transaction, so entering search is skipped
        // and logged.
        if (supportFragmentManager.isDestroyed) {
            Logger.info("MapActivity.enterSearchUi not entering search UI (isDestroyed: ${supportFragmentManager.isDestroyed})")
            return
        }

        drawerToggle?.onDrawerOpened(binding.drawerLayout)
        if (query != null)
            findSearchView()?.setQuery(query, false)

        // On phones whose brand puts the search bar in the main view, search runs as a separate
        // fragment that replaces the map and list. Everywhere else it is only the search text
        // view's dropdown.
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
                transaction.setTransition(0)
            }

            // Reuses the suggestions fragment tagged "new_search" if one exists, so repeated entry
            // does not add a second copy.
            var suggestionFragment: Fragment? = (supportFragmentManager.findFragmentByTag("new_search") as? SearchSuggestionsFragment)
            if (suggestionFragment != null) {
                transaction.show(suggestionFragment)
            } else {
                suggestionFragment = SearchSuggestionsFragment()
                transaction.add(R.id.map_fragment_container, suggestionFragment, "new_search")
            }

            // Always hide the list/map fragments. We will show them when leaving the search UI.
            getMapViewModel().mapFragmentVisible.setValue(mapFragment != null && !mapFragment!!.isHidden)
            getMapViewModel().listFragmentVisible.setValue(listFragment != null && !listFragment!!.isHidden)

            if (mapFragment != null) {
                transaction.hide(mapFragment!!)
            }
            if (listFragment != null) {
                transaction.hide(listFragment!!)
            }

            suggestionFragment.setHasOptionsMenu(false)
            transaction.commit()
        } else {
            findSearchView()?.getSearchTextView()?.showDropDown()
        }
    }

    private fun setupDrawer() {
        (findViewById<DrawerLayout>(R.id.drawer_layout))?.apply {
            setScrimColor(ContextCompat.getColor(this@MapActivity, R.color.drawer_scrim_color))
            // The drawer starts locked closed, so it cannot be opened by swiping.
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            addDrawerListener(NavDrawerListener(this, this@MapActivity))
        }
    }

    private fun saveRecentlyViewedPins() {
        val editor = BaseApplication.getSharedPrefs().edit()
        // The whole stored set is replaced on each call. It holds each marker's toString value,
        // and it is empty when there are no markers.
        val s = HashSet<String>()

        annotationsById?.apply {
            for (vId in this.values) {
                s.add(vId.toString())
            }
        }
        editor.putStringSet(SP_RECENTLY_VIEWED_PINS, s)
        editor.apply()
    }

    private fun exitSearchUi() {
        // Leaving search is likewise skipped once the fragment manager is destroyed.
        if (supportFragmentManager.isDestroyed) return

        findSearchView()?.clearFocus()

        // The typed text is cleared only when the view model holds no query, so an accepted query
        // stays in the box.
        if ((getSearchViewModel().searchQuery).value == null) {
            findSearchView()?.getSearchTextView()?.setText(null)
        }

        if (!BaseApplication.isTablet() && BrandConfig.getInstance().isSearchBarInMainView) {
            var searchFragment = (supportFragmentManager.findFragmentByTag("new_search") as? SearchSuggestionsFragment)
            val transaction = supportFragmentManager.beginTransaction()
            // The map and list fragments are only brought back when the suggestions fragment was
            // found. The transaction is committed either way.
            if (searchFragment != null) {
                transaction.hide(searchFragment)
                if (getMapViewModel().listFragmentVisible.value == true) {
                    listFragment?.let { transaction.show(it) }
                }
                if (getMapViewModel().mapFragmentVisible.value == true) {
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
            // Re-applies the current criteria after the search UI closes, because searching may
            // have changed them.
            applyFilterCriteria(currentCriteria())
        } else {
            findSearchView()?.getSearchTextView()?.dismissDropDown()
        }
    }

    private fun setupContactView() {
        contactMenuView = findViewById(R.id.contact_info_view)
        getMapViewModel().feedbackEvent.observe(this) {
            if (it.getContentIfNotHandled() == true) {
                val fragment = AppFeedbackFragment.newInstance()
                FragmentUtils.show(supportFragmentManager, fragment)
                HsAnalytics.trackEvent(AnalyticEvent.MENU___OPEN_APP_FEEDBACK)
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
        if (mapFragment != null && shouldUpdateZoom(filterCriteria)) {

            val plainMlsNumber = filterCriteria.mlsNumber
            // Flags an MLS field that looks like several numbers, such as "123, 456" or "123 456":
            // digits, an optional comma, whitespace, then more digits. The search still goes
            // ahead; only the status bar message is added.
            if (plainMlsNumber != null && Pattern.matches("\\d+,?\\s+\\d+.*", plainMlsNumber)) {
                setStatusBarMessage(getString(R.string.multiple_mls_numbers), filterCriteria.isBoundedSearch)
            }

            // Check if too many properties would show if the user searches here
            val region = mapFragment?.coordinateRegion
            // A map-mode search with no agent is refused when the visible region is unknown or
            // spans 2.0 degrees of longitude or more. The too-many-results handler runs instead,
            // and nothing is sent to the search controller.
            if (filterCriteria.isMapSearchMode &&
                    TextUtils.isEmpty(filterCriteria.agent) &&
                    (region == null || !(region.longitudeSpan < 2.0))) {
                handleTooManyResults(filterCriteria)
                return false
            }

            if (!filterCriteria.isHomeSpotterSavedSearch) {
                filterCriteria.restoreSavedSearch = true
            }
            var result: Int? = null
            with (filterCriteria) {
                if (isMapSearchMode) {
                    if (selectedAnnotation == null) {
                        mapFragment?.clearMarkerSelection()
                    }
                    // In map mode the search needs the visible region as its bounds. Without one
                    // it stops here, after any marker selection has already been cleared.
                    if (region == null) {
                        return false
                    }
                    locationSearchRegion = region
                }
                // The forced flag is true only while lastRefreshTime is -1. restoreState sets that
                // value, so the first search after a restore is the one that gets flagged.
                result = searchEngine?.searchCriteriaForced(this, (lastRefreshTime == -1L))
            }
            // A null result, meaning there is no search controller, is treated the same as a
            // nonzero result: the status bar is shown and the call reports a new search.
            if (result == null || result != 0) {
                setStatusBarState(true)
            }
            // The timestamp is set after the call. This clears the -1 marker, so later searches
            // are no longer flagged as forced.
            lastRefreshTime = System.currentTimeMillis()
            isNewSearch = result == null || result != 0
        } else {
            isNewSearch = false
        }
        return isNewSearch
    }


    companion object {

        /**
         * name of the shared preference for recently viewed pins
         */
        const val SP_RECENTLY_VIEWED_PINS = "recentlyViewedPins"
        const val SP_MAP_OUTSIDE_REGION_MESSAGE = "mapOutsideRegionMessageVisible"
    }
}
