/*
 * Supplies the activity feed list and turns taps into navigation requests. FeedPager builds a
 * Pager whose factory wraps a fresh ActivityFeedPagingSource in FeedUIPagingSource. That wrapper
 * flattens each FeedEvent into rows (a tutorial row, a plain row, or a group parent followed by
 * its children sharing one expanded flag) and sets the empty view. pagingData caches the flow in
 * viewModelScope so that loaded pages survive configuration changes. handleAction posts one-shot
 * Event values for the fragment, while ShowEvent and received notifications instead invalidate the
 * current source, which makes the Pager call its factory again.
 */
package com.aldevex.activityfeed.vm

import android.app.Application
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import app.brand.BrandConfig
import com.aldevex.FilterCriteria
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activityfeed.models.FeedAction
import com.aldevex.activityfeed.models.FeedApplication
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.models.FeedListingsList
import com.aldevex.activityfeed.models.FeedSavedSearch
import com.aldevex.activityfeed.network.ActivityFeedPagingSource
import com.aldevex.db.network.NetworkService
import com.aldevex.util.DateFormatter
import com.aldevex.util.loading.LoadingUIElement
import com.aldevex.viewmodel.ViewModelBase
import com.apollographql.apollo3.ApolloClient
import dev.jaldalix.ktx.liveDataOf
import event.Event
import kotlinx.coroutines.flow.Flow
import org.threeten.bp.ZoneId
import state.LoadingStatus

/**
 * The activity feed screen's view model. Whether the feed is on at all comes from the brand
 * setting mraEnableActivityFeed; the feed counts as new until it has been opened once.
 *
 * It pages the feed through ActivityFeedPagingSource, which reports its loading state here (the
 * "feed" entry of loadingStatus), and turns the events' actions into one-shot requests that the
 * feed fragment carries out.
 */
class ActivityFeedViewModel(application: Application) : ViewModelBase(application) {

    /** Set by the injection call in init. */
    lateinit var networkService: NetworkService

    /** The GraphQL client; ActivityFeedViewModelUpdater sets it from outside. */
    @JvmField
    var client: ApolloClient? = null

    /**
     * If the application is not a BaseApplication, nothing is injected. networkService then stays
     * unset, and the first page load throws UninitializedPropertyAccessException when the factory
     * reads it.
     */
    init {
        (application.applicationContext as? BaseApplication)?.getAppComponent()?.inject(this)
    }

    /** The event the first page of the feed is loaded around, e.g. the one a notification opened. */
    data class LoadInfo(val eventId: String?)

    /** A request to open a contact's details from a feed event. */
    data class ContactDetail(val feedEventId: String?, val agentId: String?, val agentName: String?)

    /** A request to open a listing (by MLS number and MLS id) from a feed event. */
    data class ShareRequest(val listingId: String, val listingType: Int, val shareSource: String?)

    /** An event whose action runs as soon as the screen observes it (e.g. from a notification). */
    val feedEvent = MutableLiveData<Event<FeedEvent>>()

    /** The notification event already taken over, so the same one is not run twice. */
    val pendingFeedEvent = MutableLiveData<Event<FeedEvent>>()

    /**
     * shareRequests, listingsShared, contactDetailRequests, urlRequests, savedSearchShares and
     * applicationOpened are each set by one branch of handleAction. They are set through .value,
     * so handleAction must be called on the main thread.
     */
    val shareRequests = MutableLiveData<Event<ShareRequest>>()
    val listingsShared = MutableLiveData<Event<FeedListingsList>>()
    val contactDetailRequests = MutableLiveData<Event<ContactDetail>>()
    val urlRequests = MutableLiveData<Event<String>>()
    val savedSearchShares = MutableLiveData<Event<FeedSavedSearch>>()
    val filterCriteriaShares = MutableLiveData<Event<FilterCriteria>>()
    val savedSearchDownloadRequests = MutableLiveData<Event<FilterCriteria>>()
    val applicationOpened = MutableLiveData<Event<FeedApplication>>()

    /** Debug builds only: true loads web applications from the emulator's host instead of the server. */
    val serverToggle = MutableLiveData(false)

    val toolbarVisibility = MutableLiveData(View.VISIBLE)
    /**
     * The title is fixed at creation from the string resource.
     */
    val toolbarTitle: LiveData<String> = liveDataOf(application.getString(R.string.activity_feed_title))

    /** The id of the first event shown, null while the list is at its top. */
    val firstEventId = MutableLiveData<String?>()

    /** Adapter position of the first row shown; 0 is the top of the feed. */
    val firstVisibleItem = MutableLiveData(0)

    /** The state of the last refresh; cleared when the user pulls to refresh. */
    val refreshState = MutableLiveData<LoadingStatus?>()

    /**
     * Every page source the pager creates gets this same LiveData, which starts with a null event
     * id until a ShowEvent action replaces it.
     */
    private val initialLoadInfo = MutableLiveData(LoadInfo(null))

    /** "New activity" chip: VISIBLE once the first page brought events. */
    private val newActivityVisibility = MutableLiveData(View.GONE)

    private var navigatingToWebApp = false

    private var initialLoadDone = false

    /** True the first time it is read, i.e. on the first view the feed fragment creates. */
    val isInitialLoad: Boolean
        get() {
            // Reading this property changes it. The first get returns true and flips the flag, and
            // every later get returns false. Because the flag lives in the view model, a view
            // recreated after rotation reads false, so read it once per decision.
            val initial = !initialLoadDone
            initialLoadDone = true
            return initial
        }

    /** Progress bar: shown while the feed loads with the progress bar as indicator. */
    val loading: LiveData<Boolean> = loadingStatus.map { it.loading && it.loadingUIElement == LoadingUIElement.PROGRESS_BAR }

    /** Visibility of the empty view: shown when the first page of the feed came back empty. */
    val count = MutableLiveData(View.GONE)

    /** Swipe-refresh indicator: on while a pull-to-refresh load runs. */
    val empty: LiveData<Boolean> = loadingStatus.map { it.loading && it.loadingUIElement == LoadingUIElement.SWIPE_REFRESH }

    val feedPager = FeedPager()

    /**
     * cachedIn keeps loaded pages in viewModelScope, so a collector that starts again after
     * rotation gets the cached list instead of a new load. This line needs feedPager to be
     * declared above it.
     */
    val pagingData: Flow<PagingData<FeedUIItem>> = feedPager.pager.flow.cachedIn(viewModelScope)

    fun setNavigatingToWebApp(navigating: Boolean) {
        navigatingToWebApp = navigating
    }

    /** Turns a feed event's action into the request the feed fragment carries out. */
    fun handleAction(action: FeedAction, event: FeedEvent) {
        when (action) {
            is FeedAction.ViewListing -> {
                // Actions that lack the data they need post nothing. For example, a ViewListing
                // whose listing has an mlsNumber but no mlsID is dropped silently.
                val listing = action.listing ?: return
                val mlsNumber = listing.mlsNumber ?: return
                val mlsId = listing.mlsID ?: return
                // The MLS id fills listingType and the feed event's id fills shareSource.
                shareRequests.value = Event(ShareRequest(mlsNumber, mlsId, event.id))
            }
            is FeedAction.ViewListings -> action.listingsList?.let { listingsShared.value = Event(it) }
            is FeedAction.OpenContactDetail -> action.contact?.let {
                contactDetailRequests.value = Event(ContactDetail(event.id, it.id, it.email))
            }
            is FeedAction.OpenWeb -> action.url?.let { urlRequests.value = Event(it) }
            // A group expands and collapses in its own row (FeedEventItem.onExpandClick).
            is FeedAction.Group -> {}
            is FeedAction.OpenSavedSearch -> action.savedSearch?.let { savedSearchShares.value = Event(it) }
            is FeedAction.OpenApplication -> action.application?.let { applicationOpened.value = Event(it) }
            is FeedAction.ShowEvent -> {
                // The anchor is set before invalidating, so the source built for the reload is
                // handed initialLoadInfo already holding action.eventID.
                initialLoadInfo.value = LoadInfo(action.eventID)
                feedPager.resetFeed()
            }
        }
    }

    /**
     * Pages the feed. A new page source is made for every reset; the notification event held in
     * pendingFeedEvent is the page the first load starts at.
     */
    inner class FeedPager {
        /**
         * Holds the last source the factory built, so resetFeed invalidates the one the Pager is
         * using now. It is null until the first load, and until then resetFeed does nothing.
         */
        private var source: PagingSource<String, FeedUIItem>? = null

        /**
         * The factory runs again after every invalidation. Each new source gets the same LiveData
         * objects, but pendingFeedEvent's content is read at that moment (null if none), so an
         * event taken over later reaches only the next source.
         */
        val pager = Pager(PagingConfig(pageSize = PAGE_SIZE)) {
            val eventSource = ActivityFeedPagingSource(
                networkService,
                this@ActivityFeedViewModel,
                false,
                initialLoadInfo,
                pendingFeedEvent.value?.peekContent(),
                newActivityVisibility
            )
            // The Pager sees the wrapper, not the raw event source, and the wrapper is also what
            // source records.
            FeedUIPagingSource(eventSource).also { source = it }
        }

        /** Loads the feed again from its start. */
        fun resetFeed() {
            // Invalidating the wrapper also invalidates the event source, through the callback
            // registered in FeedUIPagingSource, and the Pager then asks the factory for a new
            // pair.
            source?.invalidate()
        }

        /** While owner is alive, a feed notification that arrives reloads the feed. */
        fun observeNotifications(owner: LifecycleOwner) {
            // Every new value of receivedEvents triggers a reset, whatever event it holds, and the
            // observer is dropped when owner is destroyed. A newly added observer also receives
            // the current value if one is set, so observing after a notification has already
            // arrived resets the feed once right away.
            receivedEvents.observe(owner, Observer { resetFeed() })
        }
    }

    /** The feed events of ActivityFeedPagingSource as rows: group parents are followed by their children. */
    private inner class FeedUIPagingSource(private val events: ActivityFeedPagingSource) : PagingSource<String, FeedUIItem>() {
        init {
            // Keeps the two sources in step: once the wrapper is invalid the inner source is too,
            // so a stale inner source never keeps serving pages.
            registerInvalidatedCallback { events.invalidate() }
        }

        /**
         * With no refresh key, every refresh, including one after resetFeed, loads with a null key
         * rather than near the scroll position.
         */
        override fun getRefreshKey(state: PagingState<String, FeedUIItem>): String? = null

        override suspend fun load(params: LoadParams<String>): LoadResult<String, FeedUIItem> {
            // params go straight to the inner source, so the keys are its keys and prevKey and
            // nextKey pass through unchanged.
            return when (val result = events.load(params)) {
                is LoadResult.Page -> {
                    // One event can give several rows: a group with three child events becomes
                    // four rows, so a page may hold more rows than the events it was loaded with.
                    val items = result.data.flatMap { toItems(it) }
                    if (params is LoadParams.Refresh) {
                        // Only refresh loads set the empty view, and appends never change it.
                        // Every event yields at least one row, so items is empty exactly when the
                        // page had no events. postValue is used because it works from whatever
                        // thread load runs on.
                        count.postValue(if (items.isEmpty()) View.VISIBLE else View.GONE)
                    }
                    LoadResult.Page(items, result.prevKey, result.nextKey)
                }
                is LoadResult.Error -> LoadResult.Error(result.throwable)
                is LoadResult.Invalid -> LoadResult.Invalid()
            }
        }
    }

    private fun toItems(event: FeedEvent): List<FeedUIItem> {
        // This check comes first, so a tutorial event becomes a single tutorial row even when its
        // action is a group.
        if (event.type == TYPE_TUTORIAL) {
            return listOf(
                FeedUIItem.FeedTutorialItem(
                    event = event,
                    title = liveDataOf(event.header ?: event.title ?: ""),
                    description = event.text?.let { liveDataOf(it) },
                    buttonText = event.button?.text?.let { liveDataOf(it) },
                )
            )
        }
        val group = event.action as? FeedAction.Group
        // A group whose events list is null or empty is shown as a plain row with no expand state.
        if (group == null || group.events.isNullOrEmpty()) {
            return listOf(eventItem(event))
        }
        // The parent and its children share this one MutableLiveData, so toggling it expands or
        // collapses the whole group at once. It starts from the group's expanded value every time
        // a page is converted, so a reload resets it to what the server sent.
        val expanded = MutableLiveData(group.expanded)
        return listOf(eventItem(event, expanded = expanded, isParentOfGroup = true)) +
            group.events.map { eventItem(it, expanded = expanded, groupParent = event) }
    }

    private fun eventItem(
        event: FeedEvent,
        expanded: MutableLiveData<Boolean>? = null,
        isParentOfGroup: Boolean = false,
        groupParent: FeedEvent? = null,
    ): FeedUIItem.FeedEventItem {
        // The epoch-second timestamp is read at UTC, moved to the device's zone and then
        // formatted. An event without a timestamp gets an empty time string.
        val time = event.getDateTime()?.atZoneSameInstant(ZoneId.systemDefault())?.let {
            DateFormatter.headerSmallDateText(it)
        } ?: ""
        return FeedUIItem.FeedEventItem(
            event = event,
            timestamp = liveDataOf(time),
            title = liveDataOf(event.header ?: event.title ?: ""),
            description = event.text?.let { liveDataOf(it) },
            source = event.subHeader?.let { liveDataOf(it) },
            buttonText = event.button?.text?.let { liveDataOf(it) },
            expanded = expanded,
            isParentOfGroup = isParentOfGroup,
            groupParent = groupParent,
            imageUrls = event.listingPreview?.images,
        )
    }

    companion object {
        /**
         * This is the number of events per load passed to PagingConfig. Paging's default initial
         * load is three times this, so 60 events.
         */
        private const val PAGE_SIZE = 20
        /**
         * The comparison against FeedEvent.type is exact, so case matters.
         */
        private const val TYPE_TUTORIAL = "tutorial"

        /** The events of the feed notifications received (ActivityFeedNotificationUtil.onMessageReceived). */
        @JvmStatic
        val receivedEvents = MutableLiveData<FeedEvent>()

        @JvmStatic
        fun isEnabled(): Boolean {
            // The value is read from the brand config on every call and is not cached.
            return BrandConfig.getInstance().getBoolean("mraEnableActivityFeed")
        }

        /**
         * True until the feed has been launched once (the count ActivityFeedNotificationUtil keeps
         * under "feed_launched_count").
         */
        @JvmStatic
        fun isNew(): Boolean {
            // A missing key reads as 0, so a fresh install counts as new, and any other stored
            // count, even a negative one, does not.
            return BaseApplication.sharedPrefsValue.getInt("feed_launched_count", 0) == 0
        }
    }
}
