package com.aldevex.activities

import android.content.Intent
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentManager
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.analytics.HsAnalytics
import com.aldevex.chat.ChatService
import com.aldevex.db.network.NetworkService
import com.aldevex.events.AgentEvent
import com.aldevex.events.SaveToEvent
import com.aldevex.events.UserAccountEvent
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MapOverlayFragment
import com.aldevex.fragments.MraMapFragment
import com.aldevex.fragments.MyAccountDialogFragment
import com.aldevex.fragments.OnboardingTutorialFragment
import com.aldevex.fragments.PropertyListFragment
import com.aldevex.fragments.SearchCriteriaFragment
import com.aldevex.listingdetails.events.WidgetActionEvent
import com.aldevex.models.DeepLink
import com.aldevex.search.HomeAnnotationSearchCallback
import com.aldevex.search.HomeOptions
import com.aldevex.util.LocationHelper
import com.aldevex.util.SortUtil
import com.aldevex.util.ViewUtils2
import com.aldevex.views.ContactMenuOption
import com.aldevex.views.ContactMenuView
import com.aldevex.views.MapFooterView
import com.aldevex.views.NavigationMenuView
import com.aldevex.views.UserAccountView
import com.aldevex.widgets.NavigationBar
import com.aldevex.widgets.StatusBarView
import io.intercom.android.sdk.Intercom
import events.EventBus
import events.ErrorEvent
import events.NavigationButtonEvent
import events.StartupStatusEvent
import events.TitleChangeEvent
import events.SessionResetEvent
import actions.ChatActions
import app.agent2.AgentBranding
import logging.Logger
import preferences.AppPreferences

open class MapActivity : CustomTabsActivity(), HomeAnnotationSearchCallback,
    MraMapFragment.MapListener, NavigationBar.NavigationBarListener {

    protected enum class MapViewType { MAP, LIST, BOTH }

    private var drawerToggle: ActionBarDrawerToggle? = null
    private var navigationBar: NavigationBar? = null
    private var contactMenuView: ContactMenuView? = null

    private var mapFragment: MraMapFragment? = null
    private var listFragment: PropertyListFragment? = null

    private var mapReady: Boolean = false
    private var autoOpenSingleResult: Boolean = false
    private var boundedSearchActive: Boolean = false
    private var viewType: MapViewType? = null


    lateinit var networkService: NetworkService
    private var pendingCount: Int = 0



    // region Event Handlers
    fun onEvent(event: SaveToEvent) {
        ChatActions.saveTo(this, supportFragmentManager, event)
    }

    fun onEvent(event: UserAccountEvent.UserAccountAction) {
        when (event) {
            UserAccountEvent.UserAccountAction.LOGIN -> showLoginDialog(false)
            UserAccountEvent.UserAccountAction.LOGOUT -> resetSearchState()
            UserAccountEvent.UserAccountAction.REGISTER -> showLoginOrMenu(false, false)
            else -> {}
        }
    }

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
            MraMapFragment.EventType.DrawTool -> {
                // A tool view that is not yet selected means a new tool is being picked, so
                // existing drawings and draw mode are cleared before the new tool is handled; a
                // selected view goes straight to the toggle in handleDrawTool.
                if (event.view2 != null && !event.view2.isSelected) {
                    clearDrawTools()
                    endDrawMode()
                }
                handleDrawTool(event.view2)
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
                    // A long press on Info shows the app version instead of the overlay.
                    showAppVersion()
                } else {
                    // The overlay is told whether the list view is current so it can match that
                    // mode.
                    val overlay = MapOverlayFragment.newInstance(viewType == MapViewType.LIST)
                    FragmentUtils.showFragment(supportFragmentManager, overlay)
                }
            }
            MraMapFragment.EventType.MyLocation -> {
                val view = findViewById<View>(R.id.outside_region_message)
                // Clearing the tag on the outside-region message lets that message show again
                // after this move.
                view?.tag = null
                goToMyLocation()
            }
            else -> {}
        }
    }

    fun onEvent(event: MyAccountDialogFragment.MyAccountEvent) {
        when (event) {
            MyAccountDialogFragment.MyAccountEvent.FAVORITES -> applyListingsFilter(true)
            MyAccountDialogFragment.MyAccountEvent.SAVED_SEARCH -> showAccountMenu()
            MyAccountDialogFragment.MyAccountEvent.HIDDEN_HOMES -> applyHiddenListingsFilter()
            else -> {}
        }
    }

    fun onEvent(event: SearchCriteriaFragment.SearchCriteriaEvent) {
        if (event.hasNoUpdate) {
            closeDrawer()
            return
        }

        val isReset = event.isReset
        val isClear = event.isClear
        val searchId = event.searchItem2
        val criteria = event.filterCriteria

        applyFilterCriteria(criteria)

        // Favorites, hidden-only and all-with-search lists open a lone result directly, but never
        // in map search mode, where the map area decides the results. The search-item cases below
        // can still turn this on.
        autoOpenSingleResult = (criteria.isFavoritesOnly || criteria.isHiddenListingsOnly || criteria.isAllWithSearch) && !criteria.isMapSearchMode

        // searchId is the same value as event.searchItem2, so this check also guards the when
        // against null.
        if (event.searchItem2 != null) {
            when (searchId) {
                HomeOptions.SearchItem.MyLocation -> goToMyLocation()
                HomeOptions.SearchItem.City -> autoOpenSingleResult = true
                HomeOptions.SearchItem.Neighborhood -> autoOpenSingleResult = true
                HomeOptions.SearchItem.Zip -> autoOpenSingleResult = true
                else -> {}
            }
        }

        // A clear hides the draw overlay and clears the search; no new search is run for it
        // further down.
        if (isClear) {
            mapFragment?.hideDrawOverlay()
            clearSearch()
        }

        // A bounded search replaces the visible area with its own bounds, so any running bounded
        // search is reset, or otherwise drawn polygons are dropped, before the new bounds apply.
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
            // Only an empty, non-null polygon list means the drawn shapes were removed; a null
            // list leaves the map drawing untouched.
            if (polygons != null && polygons.isEmpty()) {
                hideMapFooter()
                mapFragment?.let {
                    it.hideDrawOverlay()
                    val polygonCount = it.polygons?.size ?: 0
                    // Draw tools and the pending flag are reset only if the map still holds
                    // polygons, so an already clean map is not touched.
                    if (polygonCount > 0) {
                        clearDrawTools()
                        it.setSearchPending(false)
                    }
                }
            }
        }

        mapFragment?.updateMapView()

        // Reset and clear keep the drawer open so the user stays in the criteria screen.
        if (!isReset && !isClear) {
            closeDrawer()
        }

        // In-flight requests are cancelled before any new search so late results from old criteria
        // cannot overwrite new ones, even when no new search follows.
        cancelPendingRequests()

        val isUnchanged = isSearchUnchanged(criteria)
        // A search is skipped when criteria match the last run, and always after a clear.
        if (!isUnchanged && !isClear) {
            performSearch(criteria)
        }
    }

    fun onEvent(event: SortUtil.SortChangeEvent) {
        listFragment?.let {
            it.sortBy(event.sortField)
            val label = SortUtil.getSortLabel(this, event.sortField, false)
            label.toLowerCase().let { sortLabel ->
                HsAnalytics.trackLegacyEvent("list", "sort", sortLabel)
            }
        }
    }

    fun onEvent(event: LocationHelper.LocationUpdate) {
        val location = event.location
        if (mapFragment != null && location != null) {
            // Locations outside the market region fall back to the default zoom region rather than
            // centring on an area with no listings.
            if (isWithinDefaultRegion(location)) {
                Logger.info("Moving to location [" + location.latitude + ", " + location.longitude + "]")
                // The 0.015 spans give a neighbourhood-level view around the user's position.
                mapFragment?.centerOn(location.latitude, location.longitude, 0.015, 0.015)
            } else {
                Logger.warn("Location was outside of market region. Moving to DefaultZoomRegion")
                moveToDefaultZoomRegion()
            }
        }
        // Location updates are sticky; removing the event stops the same fix from moving the map
        // again when a subscriber registers later.
        EventBus.removeSticky(event)
    }

    fun onEvent(type: ContactMenuOption) {
        val userAccountView = findViewById<UserAccountView>(R.id.user_account_view)

        if (userAccountView != null) {
            // When the account view exists but is hidden, menu options are ignored entirely.
            if (userAccountView.visibility != View.VISIBLE) return

            if (type.isSelectable || type == ContactMenuOption.SELECT_DEFAULT) {
                Logger.info("Clearing back stack. Pressed button: $type")
                supportFragmentManager.l1(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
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
            ContactMenuOption.EditProfile -> openProfileEditor()
            ContactMenuOption.ShowAgentProfile -> showAgentProfile()
            ContactMenuOption.Logout -> logout()
            ContactMenuOption.Intercom -> Intercom.client().displayMessageComposer()
            ContactMenuOption.Favorites -> showFavorites()
            ContactMenuOption.HiddenListings -> showHiddenHomes()
            ContactMenuOption.MlsCarts -> showMlsCarts()
            ContactMenuOption.SavedSearches,
            ContactMenuOption.EditableSavedSearches -> showAccountMenu()
            ContactMenuOption.HomeSpotter -> openAugmentedReality()
            ContactMenuOption.ContactUs -> showContactUs(type)
            ContactMenuOption.ShowEula,
            ContactMenuOption.ShowPrivacyPolicy,
            ContactMenuOption.ShowTermsOfUse,
            ContactMenuOption.ShowDisclosure -> handleContactMenuOption(type)
            ContactMenuOption.ShareApp -> shareApp()
            ContactMenuOption.MyContacts,
            ContactMenuOption.HSContacts -> openContacts()
            ContactMenuOption.BookAShowing -> openShowingService()
            ContactMenuOption.MyListings,
            ContactMenuOption.MyListingsIdx -> applyListingsFilter(type == ContactMenuOption.MyListingsIdx)
            ContactMenuOption.MortgageCalculator -> showHomeDetails(null)
            ContactMenuOption.SearchNearby -> searchNearby()
            else -> {}
        }

        closeDrawer()
    }

    fun onEvent(event: MapFooterView.DrawAction) {
        val view = event.view
        when (event.drawType) {
            MapFooterView.DrawType.Tool -> {
                clearDrawTools()
                handleDrawTool(view)
                endDrawMode()
                // Re-applying current criteria refreshes the filter after the tool change.
                applyFilterCriteria(currentCriteria())
            }
            MapFooterView.DrawType.Draw -> handleDrawToolFooter(view)
            MapFooterView.DrawType.Clear -> {
                // Clear with an empty, non-null polygon list behaves like the draw button;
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

    fun onEvent(event: StatusBarView.ClearEvent) {
        val label: String
        if (event.isClear) {
            clearSearch()
            label = "clear search"
        } else {
            resetSearch2(true)
            label = "reset search"
        }
        HsAnalytics.trackLegacyEvent("search", label, "from sub header")
    }

    fun onEvent(event: NavigationButtonEvent) {
        // The sticky flag is read before the view lookup so the event is always removed, even when
        // there is no account view; a sticky event here means it was replayed on registration, so
        // fragments are not popped for it.
        val isSticky = EventBus.removeSticky(event)
        val view = findViewById<UserAccountView>(R.id.user_account_view) ?: return

        val button = event.button
        val isSelected = event.isSelected

        if (isSelected) {
            ViewUtils2.hideKeyboard(view)
            view.setMyAccountMenu(button == NavigationMenuView.MenuButton.SavedConsumer)
            setMapViewsVisible(button == NavigationMenuView.MenuButton.Map)

            // Popping all fragments is skipped for a replayed sticky event, which keeps whatever
            // stack was restored with the activity.
            if (!isSticky) {
                FragmentUtils.popAllFragments(supportFragmentManager)
            }
        }

        if (!event.shouldNavigate()) return

        // Any navigation away from the current screen forgets the last search text.
        AppPreferences.setLastSearch("")

        when (button) {
            NavigationMenuView.MenuButton.Agent -> showAgentProfile()
            NavigationMenuView.MenuButton.Chat -> openChat(null)
            NavigationMenuView.MenuButton.Messages -> openChat()
            NavigationMenuView.MenuButton.HomeSpotter -> openAugmentedReality()
            NavigationMenuView.MenuButton.Hidden -> view.visibility = View.GONE
            NavigationMenuView.MenuButton.Feed -> view.visibility = View.VISIBLE
            NavigationMenuView.MenuButton.SavedConsumer -> {
                view.visibility = View.VISIBLE
                // The argument is always true in this branch, and always false in the Map branch
                // below.
                showFavoritesMenu(button == NavigationMenuView.MenuButton.SavedConsumer)
            }
            NavigationMenuView.MenuButton.Map -> showFavoritesMenu(button == NavigationMenuView.MenuButton.SavedConsumer)
            else -> {}
        }

        closeDrawer()
    }

    open fun onEvent(event: TitleChangeEvent) {
        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {
            // Both the action bar and the custom navigation bar are updated when present, and each
            // path hides map views for a full (non-title-only) title change, so an activity with
            // both runs that hide twice.
            if (event.isVisible) {
                if (!event.isTitleOnly) {
                    setMapViewsVisible(false)
                    // A navigationId of -1 means no string resource is given and the plain title
                    // is used instead.
                    if (event.navigationId != -1) {
                        supportActionBar?.F(event.navigationId)
                    } else {
                        supportActionBar?.G(event.title)
                    }
                } else {
                    supportActionBar?.G(event.title)
                }
                drawerToggle?.let { toggle ->
                    toggle.e()?.setProgress(1.0f)
                    toggle.i(false)
                }
            } else {
                // Hiding the title restores the map views and the default navigation title.
                setMapViewsVisible(true)
                supportActionBar?.F(R.string.navigation_bar_title)
                drawerToggle?.let { toggle ->
                    toggle.e()?.setProgress(0.0f)
                    toggle.i(true)
                }
            }
            // The options menu is rebuilt because its items depend on whether a sub-screen title
            // is shown.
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

    fun onEventMainThread(event: AgentEvent) {
        when (event.type) {
            AgentEvent.Type.SET -> resetForAgent(event.agent)
            AgentEvent.Type.MESSAGES -> showAgentMessages(event.agent)
            else -> {}
        }

        // A reset returns to the map, via the menu button if a navigation menu exists or by
        // opening the start drawer otherwise, then empties the fragment stack.
        if (event.shouldReset) {
            val menuView = findViewById<NavigationMenuView>(R.id.navigation_menu)
            if (menuView != null) {
                menuView.selectMenuButton(NavigationMenuView.MenuButton.Map)
            } else {
                openDrawer(GravityCompat.START)
            }
            FragmentUtils.popAllFragments(supportFragmentManager)
        }
    }

    fun onEventMainThread(event: WidgetActionEvent) {
        // Action type 3 opens its URL in a custom tab
        if (event.action.type == 3) {
            viewModel?.launchCustomTab(
                this, this, event.actionUrl,
                isProtected = event.action?.isProtected ?: false,
                userAgent = event.action?.userAgent
            )
        } else {
            val intent = Intent(this, ListingDetailsActionActivity::class.java)
            intent.putExtra("widgetAction", event)
            intent.putExtra("useDialogTheme", true)
            startActivity(intent)
        }
    }

    fun onEventMainThread(deepLink: DeepLink) {
        if (deepLink.pathType != null) {
            val menuView = findViewById<NavigationMenuView>(R.id.navigation_menu)
            when (deepLink.pathType) {
                DeepLink.PathType.Chat -> openChat(deepLink.getParam("id"))
                DeepLink.PathType.Feed -> {
                    if (menuView != null) {
                        menuView.selectMenuButton(NavigationMenuView.MenuButton.More)
                    } else {
                        openDrawer(GravityCompat.START)
                    }
                }
                DeepLink.PathType.Settings -> openDrawer(GravityCompat.END)
                DeepLink.PathType.Share -> {
                    if (menuView != null) {
                        menuView.selectMenuButton(NavigationMenuView.MenuButton.More)
                        val view = findViewById<UserAccountView>(R.id.user_account_view)
                        view?.setMenuOption(ContactMenuOption.ShareApp)
                    } else {
                        contactMenuView?.selectOption(ContactMenuOption.ShareApp)
                    }
                }
                DeepLink.PathType.Tutorial -> {
                    // The tutorial is shown only if it is not already showing and the tabletCount
                    // flag is false, so repeated deep links never stack copies.
                    if (!FragmentUtils.isShowing(supportFragmentManager, OnboardingTutorialFragment.TAG) && !BaseApplication.tabletCount) {
                        val fragment = OnboardingTutorialFragment.newInstance()
                        FragmentUtils.show(supportFragmentManager, fragment)
                    }
                }
                else -> {}
            }
        }
        // Deep links are sticky and removed even when pathType is null, so an unhandled link does
        // not replay.
        EventBus.removeSticky(deepLink)
    }

    fun onEventMainThread(event: SessionResetEvent) {
        // A session reset clears everything tied to the previous user: branding, agent info,
        // search context, map shapes and markers, list results and scroll position.
        if (event.isReset) {
            contactMenuView?.refreshBranding()

            val menuView = findViewById<NavigationMenuView>(R.id.navigation_menu)
            menuView?.bindAgentInfo()

            val criteriaFragment = FragmentUtils.findFragment(supportFragmentManager, "SearchCriteriaFragment") as SearchCriteriaFragment?
            criteriaFragment?.onSearchContextChanged()

            // Analytics user identity is refreshed only for non-agent roles.
            if (!AgentBranding.isAgentRole()) {
                HsAnalytics.updateUserType()
                HsAnalytics.identifySegmentUser()
            }

            mapFragment?.let {
                // Requests are cancelled before clearing markers so results for the old session
                // cannot repopulate the map.
                cancelPendingRequests()
                it.clearPolygonList()
                it.refreshMarkers()
                it.setAnnotations(null)
            }

            listFragment?.replaceAnnotations(null, false)
            // -1, -1 resets the list scroll position to its start.
            resetScrollPosition(-1, -1)

            endDrawMode()
        }
        // Sticky session resets are removed whether or not they caused a reset, so they are
        // handled once.
        EventBus.removeSticky(event)
    }

    fun onEventMainThread(event: ErrorEvent) {
        // Error events are only removed so a sticky error is not redelivered.
        EventBus.removeSticky(event)
    }

    fun onEventMainThread(event: StartupStatusEvent) {}
    // endregion
}
