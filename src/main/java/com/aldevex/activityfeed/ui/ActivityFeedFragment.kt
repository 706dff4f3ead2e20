/*
 * Shows the activity feed as a paged list whose toolbar title follows the date of the first
 * visible event, and turns the view model's one-shot events into navigation, links, dialogs and
 * snackbars. onCreateView inflates the binding, may queue a feed event decoded from a notification
 * argument, runs the setup helpers and then subscribes to the view model's streams. Each stream
 * goes to a companion function that takes the fragment as a parameter and acts only when
 * contentIfNotHandled yields a value. Item clicks, swipe refresh and scroll position go back into
 * the view model, which onResume reads to decide whether to reset the feed.
 */
package com.aldevex.activityfeed.ui

import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import androidx.browser.customtabs.CustomTabsIntent
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.activityfeed.models.FeedApplication
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.models.FeedListingsList
import com.aldevex.activityfeed.models.FeedSavedSearch
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.activityfeed.vm.ActivityFeedViewModel.ContactDetail
import com.aldevex.activityfeed.vm.ActivityFeedViewModel.ShareRequest
import com.aldevex.activityfeed.vm.FeedEventDetails
import com.aldevex.activityfeed.vm.FeedEventSource
import com.aldevex.activityfeed.vm.FeedUIItem
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.db.network.NetworkService
import com.aldevex.fragments.ChatShareAppDescDialogFragment
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.SavedSearchDownloadDialog
import com.aldevex.util.AppNavigator
import com.aldevex.util.ktx.activityViewModels
import com.aldevex.util.ktx.titleTextView
import com.aldevex.util.loading.LoadingStatusMap
import com.aldevex.util.loading.LoadingUIElement
import app.databinding.ActivityFeedBinding
import app.feed.FeedAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import event.Event
import logging.Logger
import state.ErrorState
import state.LoadingFlagStatus
import state.toSnackbar
import state.SuccessState
import transition.TitleTransition
import ui.ItemClickHandler

class ActivityFeedFragment : Fragment() {

    /**
     * Obtained through the activityViewModels helper. Every observer, setup helper and companion
     * handler below works through this one instance.
     */
    private val viewModel by activityViewModels<ActivityFeedViewModel>()
    /**
     * Only notificationJson is read from these arguments, and only in onCreateView.
     */
    private val args by navArgs<ActivityFeedFragmentArgs>()
    
    /**
     * Assigned first thing in onCreateView. The setup helpers and the companion handlers all read
     * it, so none of them may run before the view is inflated.
     */
    private lateinit var binding: ActivityFeedBinding

    /**
     * Routes a tap by the id of the view tapped. The button and the map area each run their own
     * optional action, and any other view either expands a group parent or runs the event's main
     * action. A missing action does nothing.
     */
    private fun handleItemClick(v: View, feedEvent: FeedEvent, feedItem: FeedUIItem) {
        when (v.id) {
            R.id.button -> {
                feedEvent.button?.action?.let {
                    viewModel.handleAction(it, feedEvent)
                }
            }
            R.id.map_container, R.id.map_title -> {
                feedEvent.mapPreview?.action?.let {
                    viewModel.handleAction(it, feedEvent)
                }
            }
            else -> {
                // Tutorial items fail this cast, so a tap outside the button or map on them always
                // goes to the event's own action.
                val eventItem = feedItem as? FeedUIItem.FeedEventItem
                // A group parent tapped outside the button or map only toggles its expansion, so
                // its own action is never run from this path.
                if (eventItem != null && eventItem.isParentOfGroup) {
                    eventItem.onExpandClick(v)
                } else {
                    feedEvent.action?.let {
                        viewModel.handleAction(it, feedEvent)
                    }
                }
            }
        }
    }

    /**
     * The observers are bound to viewLifecycleOwner, so they are dropped with the view and added
     * again by the next onCreateView. Each handler reads contentIfNotHandled and acts only when
     * that value is non-null.
     */
    private fun observeViewModel() {
        viewModel.feedEvent.observe(viewLifecycleOwner, Observer { onFeedEventChanged(this, it) })
        viewModel.shareRequests.observe(viewLifecycleOwner, Observer { onShareRequested(this, it) })
        viewModel.listingsShared.observe(viewLifecycleOwner, Observer { onListingsShared(this, it) })
        viewModel.contactDetailRequests.observe(viewLifecycleOwner, Observer { onContactDetailRequested(this, it) })
        viewModel.urlRequests.observe(viewLifecycleOwner, Observer { onUrlRequested(this, it) })
        viewModel.savedSearchShares.observe(viewLifecycleOwner, Observer { onSavedSearchShared(this, it) })
        viewModel.filterCriteriaShares.observe(viewLifecycleOwner, Observer { onFilterCriteriaShared(this, it) })
        viewModel.savedSearchDownloadRequests.observe(viewLifecycleOwner, Observer { onSavedSearchDownloadRequested(this, it) })
        viewModel.applicationOpened.observe(viewLifecycleOwner, Observer { onApplicationOpened(this, it) })
    }

    /**
     * Navigates to the web app screen with the application's URL.
     */
    private fun navigateToWebApp(application: FeedApplication) {
        // An application with no URL is skipped with no navigation and no change to the web-app
        // flag.
        val baseUrl = application.url ?: return
        // Only a true toggle swaps the server base inside the URL. A null or false toggle keeps
        // the URL as given.
        val url = if (viewModel.serverToggle.value == true) {
            // Convert server URL to localhost URL if needed
            baseUrl.replace(BaseApplication.serverUrl, "http%3A%2F%2F10.0.2.2:8080")
        } else {
            baseUrl
        }

        // Set before navigating. onCreateView clears it again only when isInitialLoad is true.
        viewModel.setNavigatingToWebApp(true)

        val action = ActivityFeedFragmentDirections
            .actionActivityFeedFragmentToWebAppFragment(url)
        findNavController().navigate(action)
    }

    private fun navigateToContactDetail(contact: ContactDetail) {
        // One map feeds two analytics calls. The first call gets only the non-null values, as
        // strings. Then "source" is added, and the segment event gets the whole map, nulls
        // included. Example: with a null feedEventId, the first call gets an empty map and the
        // second gets feed_event_id=null plus source=activity_feed.
        val eventProps = mutableMapOf<String, Any?>(
            "feed_event_id" to contact.feedEventId
        )
        HsAnalytics.trackEventInternal(AnalyticEvent.MLS_INTEGRATION___VIEW_CONTACT, "from activity feed", parameters = eventProps.filterValues { it != null }.mapValues { it.value.toString() }.toMutableMap())

        // Added after the first call, so only the segment event carries this key.
        eventProps["source"] = "activity_feed"
        val segmentEvent = AnalyticsEvent.withProperties("Connect Contact Detail Accessed", eventProps)
        HsAnalytics.trackSegmentEvent(segmentEvent)
        
        val action = ActivityFeedFragmentDirections.actionActivityFeedFragmentToContactDetail(
            contact.agentId,
            if (context != null) contact.agentName else null,
            contact.agentId ?: ""
        )
        findNavController().navigate(action)
    }

    /**
     * Does nothing when the fragment has no context. Any exception from launching the tab is
     * logged and not rethrown, so a bad URL leaves the screen as it was.
     */
    private fun openUrlInCustomTab(url: String) {
        val ctx = context ?: return
        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(ContextCompat.getColor(ctx, R.color.listing_details_default_color))
        builder.setShowTitle(true)
        builder.addDefaultShareMenuItem()

        try {
            builder.build().launchUrl(ctx, Uri.parse(url))
        } catch (e: Exception) {
            Logger.logError(e)
        }
    }

    private fun setupActionBar() {
        // Outside an AppCompatActivity the toolbar is not installed as the action bar, and no up
        // button is shown.
        val appCompatActivity = activity as? AppCompatActivity ?: return
        appCompatActivity.setSupportActionBar(binding.toolbar)
        appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupContactButton() {
        binding.emptyView.emptyViewFeedButton.setOnClickListener { onContactButtonClicked(this, it) }
    }

    private fun setupServerToggle() {
        // The label follows the toggle in every build, but the fab is made visible and clickable
        // only when the app is debuggable.
        viewModel.serverToggle.observe(viewLifecycleOwner, Observer { updateServerToggleText(this, it) })
        if (BaseApplication.debuggable) {
            binding.fab.visibility = View.VISIBLE
            binding.fab.setOnClickListener { onServerToggleClicked(this, it) }
        }
    }

    /**
     * Wires the chat-share button, the pager's notification observer, the adapter, the paging
     * stream and the scroll listener that drives the toolbar title.
     */
    private fun setupRecyclerView() {
        binding.button.setOnClickListener { onChatShareClicked(this, it) }
        viewModel.feedPager.observeNotifications(viewLifecycleOwner)

        binding.recyclerView.setHasFixedSize(true)
        // Only event and tutorial items respond to clicks. Other item kinds fall into the empty
        // branch.
        val clickHandler = ItemClickHandler<FeedUIItem>({ view, item ->
            when (item) {
                is FeedUIItem.FeedEventItem -> this.handleItemClick(view, item.event, item)
                is FeedUIItem.FeedTutorialItem -> this.handleItemClick(view, item.event, item)
                else -> {}
            }
        })
        val feedAdapter = FeedAdapter(clickHandler, viewLifecycleOwner)
        // Scroll-position restoration waits until the adapter holds items, so a restored position
        // is applied once the first page arrives instead of to an empty list.
        feedAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        binding.recyclerView.adapter = feedAdapter

        try {
            // collectLatest cancels the submission of an older PagingData when a newer one
            // arrives. The coroutine ends with the view's lifecycle.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                viewModel.pagingData.collectLatest { pagingData ->
                    feedAdapter.submitData(pagingData)
                }
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }

        // Remembers the first visible position between callbacks. The title and view-model updates
        // run only when that position changes.
        binding.recyclerView.setOnScrollChangeListener(object : View.OnScrollChangeListener {
            // Null until the first callback, so the first real position always counts as a change.
            private var previousFirstVisibleItem: Int? = null
            override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                val layoutManager = binding.recyclerView.layoutManager as? LinearLayoutManager
                
                // Null when the layout manager is not a LinearLayoutManager. The change-handling
                // block below is then skipped.
                val firstVisibleItem = layoutManager?.findFirstVisibleItemPosition()
                
                // Checked on every callback, whether or not the position changed. Scrolling upward
                // while position 0 is the first visible item sets the view model's toolbar
                // visibility to GONE.
                if (scrollY < oldScrollY && firstVisibleItem == 0) {
                    Logger.logInfo("OldScrollY: $oldScrollY, scrollY: $scrollY, firstVisibleItem: $firstVisibleItem")
                    viewModel.toolbarVisibility.value = View.GONE
                }

                if (firstVisibleItem != null && firstVisibleItem != previousFirstVisibleItem) {
                    // Back at the top, the title returns to 24sp and the view model's title, and
                    // the recorded first event id is cleared.
                    if (firstVisibleItem == 0) { // handle the reset when scrolling to top
                        val titleView = binding.toolbar.titleTextView
                        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP ,24F)
                        // When toolbarTitle is null, this return leaves the whole callback.
                        // previousFirstVisibleItem and firstVisibleItem then keep their old
                        // values, so the top-of-list branch is tried again on the next scroll.
                        binding.toolbar.setTitle(viewModel.toolbarTitle.value ?: return)
                        viewModel.firstEventId.value = null
                    } else if (firstVisibleItem > 0) {
                        // Items that are not a FeedEventSource leave the title and firstEventId as
                        // they were. Only the position fields below are updated for them.
                        val event: Any? = (binding.recyclerView.adapter as? FeedAdapter)?.getFeedItem(firstVisibleItem)
                        if (event != null) {
                            val currentFeedEvent = event as? FeedEventSource
                            if (currentFeedEvent != null) {
                                val fe = currentFeedEvent.event
                                Logger.logInfo("FirstVisibleItem: Event: ${fe.id}. Title: ${fe.title}. Caption: ${fe.text}. Action: ${fe.action}")
                                // An event without an id keeps the previously recorded
                                // firstEventId.
                                currentFeedEvent.event.id?.let {
                                    viewModel.firstEventId.value = it
                                }

                                // Handle title for Feed Event with details
                                if (currentFeedEvent is FeedEventDetails) {
                                    // The title changes only when the date text differs, so
                                    // scrolling within one date never animates or resizes.
                                    if (binding.toolbar.title != currentFeedEvent.dateToolbarText) {
                                        // Moving between two positions below the top animates the
                                        // title change. Arriving from the top, where the previous
                                        // position was null or 0, shrinks the text to 20sp
                                        // instead. Example: from 3 to 4 is animated; from 0 to 1
                                        // is resized with no animation.
                                        if ((previousFirstVisibleItem ?: 0) > 0 && firstVisibleItem > 0) {
                                            TransitionManager.beginDelayedTransition(binding.coordinatorLayout, TitleTransition().setMode(3))
                                        } else {
                                            val titleView = binding.toolbar.titleTextView
                                            titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP ,20F) // set smaller text size
                                        }
                                        binding.toolbar.title = currentFeedEvent.dateToolbarText
                                    }
                                }
                            }
                        }
                    }
                    // Stored after the handling so the next callback compares against this
                    // position. It is also published to the view model, where onResume reads it.
                    previousFirstVisibleItem = firstVisibleItem
                    viewModel.firstVisibleItem.value = firstVisibleItem
                }
            }
        })
    }

    /**
     * A pull calls onRefreshRequested. The start offset is moved down by small_padding, and the
     * end offset is kept as it was.
     */
    private fun setupSwipeRefresh() {
        val swipeRefreshLayout = binding.swipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener { onRefreshRequested(this) }
        swipeRefreshLayout.setColorSchemeResources(R.color.primary_color)
        swipeRefreshLayout.setProgressViewOffset(
            false,
            swipeRefreshLayout.progressViewStartOffset + swipeRefreshLayout.context.resources.getDimensionPixelOffset(R.dimen.small_padding),
            swipeRefreshLayout.progressViewEndOffset
        )
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ActivityFeedBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        // get feed event from arguments
        val json = args.notificationJson
        // The argument is present only when the screen is opened with notification JSON. A decode
        // failure is logged, and the feed opens without a queued event.
        if (json != null) {
            try {
                val feedEvent = NetworkService.defaultJson.decodeFromString<FeedEvent>(json)
                // The id comparison keeps the same notification from being queued twice when the
                // view is recreated with the same arguments. Setting feedEvent fires its observer
                // once observeViewModel runs, and that observer performs the event's action.
                if (viewModel.pendingFeedEvent.value?.peekContent()?.id != feedEvent.id) {
                    viewModel.pendingFeedEvent.value = Event(feedEvent)
                    viewModel.feedEvent.value = Event(feedEvent)
                }
            } catch (e: Exception) {
                Logger.logException(e, "Failed to parse notification json: $json")
            }
        }

        // Each helper reads the binding assigned above. observeViewModel runs afterwards, so a
        // feedEvent queued from the arguments is delivered to an observer that is already
        // attached.
        setupActionBar()
        setupRecyclerView()
        setupSwipeRefresh()
        setupServerToggle()
        setupContactButton()

        // Observe ViewModel
        observeViewModel()
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer { showLoadingMessages(this, it) })
        // When isInitialLoad is true, the pager is reset and the web-app flag is cleared.
        // Otherwise the existing feed and flag are kept.
        if(viewModel.isInitialLoad) {
            viewModel.feedPager.resetFeed()
            viewModel.setNavigatingToWebApp(false)
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Resets the feed only when the last recorded first visible position is exactly 0. A user
        // scrolled further down keeps their place, and a position that was never recorded (null)
        // causes no reset here.
        if(viewModel.firstVisibleItem.value == 0)
            viewModel.feedPager.resetFeed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The reminded flag is stored only after the dialog is shown. Without a context, neither
        // the dialog nor the flag change happens.
        val shouldPrompt = ActivityFeedNotificationUtil.shouldPromptFeedNotifications()
        if (shouldPrompt) {
            context?.let {
                ActivityFeedNotificationUtil.createEnableDialog(it, childFragmentManager).show()
                ActivityFeedNotificationUtil.getFeedNotificationsReminded().storeValue(true)
            }
        }
    }

    /**
     * Handlers take the fragment as a parameter, named as it is, and reach its private members
     * through it.
     */
    companion object {
        private fun onFeedEventChanged(activity: ActivityFeedFragment, feedEvent: Event<FeedEvent>) {
            // The action runs at most once for each wrapped event, because the content is taken
            // only while not yet handled.
            val feedEvent = feedEvent.contentIfNotHandled
            if (feedEvent != null) {
                feedEvent.action?.let {
                    activity.viewModel.handleAction(it, feedEvent)
                }
            }
        }

        private fun onShareRequested(activity: ActivityFeedFragment, shareRequest: Event<ShareRequest>) {
            val shareRequest = shareRequest.contentIfNotHandled
            if (shareRequest != null) {
                // Opens the listing with the fixed feed source labels and the request's own share
                // source.
                AppNavigator.openListingByMls(activity, shareRequest.listingId, shareRequest.listingType, "from activity feed", "activity_feed", shareRequest.shareSource)
            }
        }

        private fun onListingsShared(activity: ActivityFeedFragment, listings: Event<FeedListingsList>) {
            val listings = listings.contentIfNotHandled
            if (listings != null) {
                AppNavigator.showPropertiesOnMap(
                    activity,
                    listings.ids,
                    null,
                    listings.title,
                    false
                )
            }
        }

        private fun onContactDetailRequested(activity: ActivityFeedFragment, contact: Event<ContactDetail>) {
            val contact = contact.contentIfNotHandled
            if (contact != null) {
                activity.navigateToContactDetail(contact)
            }
        }

        private fun onUrlRequested(activity: ActivityFeedFragment, url: Event<String>) {
            val url = url.contentIfNotHandled
            if (url != null) {
                activity.openUrlInCustomTab(url)
            }
        }

        private fun onSavedSearchShared(activity: ActivityFeedFragment, savedSearch: Event<FeedSavedSearch>) {
            val savedSearch = savedSearch.contentIfNotHandled
            if (savedSearch != null) {
                // A saved search without a URL is consumed but opens nothing.
                savedSearch.url?.let {
                    AppNavigator.openSavedSearchOnMap(activity, it, savedSearch.name)
                }
            }
        }

        private fun onFilterCriteriaShared(activity: ActivityFeedFragment, filterCriteria: Event<FilterCriteria>) {
            val filterCriteria = filterCriteria.contentIfNotHandled
            if (filterCriteria != null) {
                AppNavigator.openMapWithCriteria(activity, filterCriteria)
            }
        }

        /**
         * The dialog is shown in the child fragment manager. The listener for
         * "saved_search_download" is registered on that manager, tied to the view lifecycle.
         * Registering again for the same key replaces the earlier listener, so repeated requests
         * do not stack handlers.
         */
        private fun onSavedSearchDownloadRequested(activity: ActivityFeedFragment, filterCriteria: Event<FilterCriteria>) {
            val filterCriteria = filterCriteria.contentIfNotHandled
            if (filterCriteria != null) {
                // Create and show the dialog directly — no navigation involved
                val dialog = SavedSearchDownloadDialog.newInstance(filterCriteria)

                // Listen for result via childFragmentManager
                activity.childFragmentManager.setFragmentResultListener(
                    "saved_search_download",
                    activity.viewLifecycleOwner
                ) { requestKey, result ->
                    onSavedSearchDownloadResult(activity, requestKey, result)
                }

                dialog.show(activity.childFragmentManager, SavedSearchDownloadDialog::class.java.simpleName)
            }
        }

        /**
         * A returned criteria object is republished on filterCriteriaShares, so it reaches
         * onFilterCriteriaShared and opens the map. A bundle without "filterCriteria" is ignored.
         */
        private fun onSavedSearchDownloadResult(activity: ActivityFeedFragment, requestKey: String, result: Bundle) {
            @Suppress("DEPRECATION")
            val downloadResult = result.getParcelable<FilterCriteria>("filterCriteria")
            if (downloadResult != null) {
                activity.viewModel.filterCriteriaShares.value = Event(downloadResult)
            }
        }

        private fun onApplicationOpened(activity: ActivityFeedFragment, application: Event<FeedApplication>) {
            application.contentIfNotHandled?.let { activity.navigateToWebApp(it) }
        }

        /**
         * Consumes every entry of the map. Loading and success states are taken and dropped, and
         * only error states that carry a message become a snackbar on the root view.
         */
        private fun showLoadingMessages(activity: ActivityFeedFragment, messages: LoadingStatusMap) {
            messages.forEach { (_, uiStatus) ->
                val state = uiStatus.contentIfNotHandled
                if (state != null) {
                    when (state) {
                        is LoadingFlagStatus -> { }
                        is SuccessState -> { }
                        is ErrorState -> {
                            state.message?.let {
                                // When toSnackbar returns null, nothing is shown.
                                it.toSnackbar(activity.binding.root)
                                    ?.show()
                            }
                        }
                    }
                }
            }
        }

        private fun onContactButtonClicked(activityFeedFragment: ActivityFeedFragment, v: View) {
            val action = ActivityFeedFragmentDirections.actionActivityFeedFragmentToContactsActivity()
            activityFeedFragment.findNavController().navigate(action)
        }

        private fun onServerToggleClicked(activityFeedFragment: ActivityFeedFragment, v: View) {
            // Flips true and false. A null toggle stays null, so clicks do nothing until it has a
            // value.
            activityFeedFragment.viewModel.serverToggle.value = activityFeedFragment.viewModel.serverToggle.value?.let{!it}
        }

        private fun updateServerToggleText(activityFeedFragment: ActivityFeedFragment, selected: Boolean) {
            // The label names the other choice. When selected is true, navigateToWebApp rewrites
            // URLs to the local address, so the fab offers going back to the server.
            activityFeedFragment.binding.fab.text = if(selected) "Use server" else "Use localhost"
        }

        private fun onChatShareClicked(activityFeedFragment: ActivityFeedFragment, v: View) {
            // Navigates only when no dialog with this tag is already showing in the child manager,
            // so repeated taps do not open it twice.
            if(!FragmentUtils.isShowing(activityFeedFragment.childFragmentManager, ChatShareAppDescDialogFragment.TAG)) {
                activityFeedFragment.findNavController().navigate(
                    ActivityFeedFragmentDirections.actionActivityFeedFragmentToChatShareAppDesc(
                        "activity_feed"
                    )
                )
            }
        }

        /**
         * Marks the "feed" key as loading on the swipe-refresh element and clears refreshState
         * before asking the adapter to refresh. With any other adapter type, only the status and
         * state change.
         */
        private fun onRefreshRequested(activityFeedFragment: ActivityFeedFragment) {
            activityFeedFragment.viewModel.loadingStatus.setStatus(
                "feed", LoadingFlagStatus(true), LoadingUIElement.SWIPE_REFRESH)
            activityFeedFragment.viewModel.refreshState.value = null

            if (activityFeedFragment.binding.recyclerView.adapter is FeedAdapter) {
                (activityFeedFragment.binding.recyclerView.adapter as FeedAdapter).refresh()
            }
        }
    }
}
