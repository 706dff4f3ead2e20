/*
 * Shows one property listing: a header built from the HomeAnnotation in the launching intent, then
 * a tabbed pager that is bound once ListingDetailsLoader returns the details JSON and
 * AnnotationMapper turns it into ListingDetails. Lifecycle methods start and cancel the loaders,
 * register for favorite and hidden-listing changes, and save enough state to rebuild without
 * reloading: the details, app bar expansion, photo grid scroll and request panel. Overlays (the
 * photo fragment, the request-info panel, the recent-chats strip and their shadow backgrounds) are
 * opened by bus events and button handlers. Back presses and background taps close them in
 * reverse. Favorite or hidden toggles set hasChanges, which makes finish hand the annotation back
 * to the caller.
 */
package com.aldevex.activities

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.aldevex.R
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.behaviors.NestedScrollViewBehavior
import com.aldevex.chat.ChatService
import com.aldevex.chat.events.ChatListEvent
import com.aldevex.chat.exceptions.ChatAuthenticationException
import com.aldevex.chat.models.ChatConversation
import com.aldevex.events.AccountEvent
import com.aldevex.events.SaveToEvent
import com.aldevex.fragments.AccountLoginDialogFragment
import com.aldevex.fragments.ListingDetailsTabFragment
import com.aldevex.fragments.PhotoViewerFragment
import com.aldevex.fragments.FragmentUtils
import com.aldevex.listingdetails.AppBarStateChangeListener
import com.aldevex.listingdetails.OverlayBehavior
import com.aldevex.listingdetails.WidgetType
import com.aldevex.listingdetails.events.OpenHouseDateEvent
import com.aldevex.listingdetails.events.WidgetActionEvent
import com.aldevex.listingdetails.models.ListingDetails
import com.aldevex.listingdetails.models.ListingDetailsTab
import com.aldevex.listingdetails.views.ChatListAdapter
import com.aldevex.listingdetails.views.HeaderView
import com.aldevex.listingdetails.views.RequestInfoView
import com.aldevex.search.HomeAnnotation
import com.aldevex.util.ButtonUtil
import com.aldevex.util.DeepLinkUtils
import com.aldevex.util.ListingUtils
import com.aldevex.util.KeyboardUtils
import com.aldevex.viewmodel.AppUsageStore
import com.aldevex.viewmodel.CustomTabsViewModel
import com.aldevex.views.NavigationMenuView
import com.aldevex.views.NavigationMenuView.MenuButton

import app.adapters.GridSpacingDecoration
import app.adapters.WebImageAdapter
import app.agent2.AgentBranding
import app.brand.BrandConfig
import app.listings.FavoriteEvent
import app.listings.FavoriteListener
import app.listings.FavoriteManager
import app.listings.HiddenEvent
import app.listings.HiddenListingListener
import app.listings.HiddenListingManager
import app.listings.SessionHelper

import events.CalendarEvent
import events.EventBus
import events.NavigationButtonEvent

import loaders.ConversationsLoader
import loaders.ListingDetailsLoader

import com.aldevex.apis.MraApi
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.activities.CustomTabsActivity
import com.aldevex.activities.ListingDetailsActionActivity
import com.aldevex.activities.ListingDetailsPhotosActivity

import java.util.Locale

import tasks.TaskUtils
import app.cyvelia.ChatActions
import parsing.AnnotationMapper

/**
 * Displays full property details
 */
class ListingDetailsActivity : CustomTabsActivity(), FavoriteListener, HiddenListingListener {

    /**
     * Running details loader; kept so onStart can check it and onStop can cancel it.
     */
    private var loadTask: ListingDetailsLoader? = null
    /**
     * Running recent-conversations loader, cancelled in onStop.
     */
    private var conversationsTask: ConversationsLoader? = null
    /**
     * Set by toggleFavorite and toggleHidden; while true, finish returns the annotation with
     * RESULT_OK.
     */
    private var hasChanges = false
    /**
     * True once details are bound, either from the loader or from saved state; onStart reloads
     * only while this is false.
     */
    private var detailsLoaded = false
    /**
     * True for the length of a request-panel slide; animateRequestInfo ignores every call while it
     * is set.
     */
    private var requestInfoAnimating = false
    /**
     * Last state reported by the app bar offset listener; null until the first callback, which
     * matters both to the listener's transition checks and to the saved toolbarState.
     */
    private var appBarState: AppBarStateChangeListener.State? = null
    /**
     * Details mapped from the loaded JSON; parcelled in onSaveInstanceState so that a recreation
     * binds them without a network load.
     */
    private var listingDetails: ListingDetails? = null
    private var titleView: TextView? = null
    /**
     * Title text built from the annotation and shown while the app bar is expanded.
     */
    private var titleHtml: String? = null
    private var hideButton: ImageView? = null
    private var imageCountView: TextView? = null
    /**
     * Listing passed in under com.aldevex.ANNOTATION; onCreate stops early when it is absent, so
     * later methods still null-check it.
     */
    private var annotation: HomeAnnotation? = null
    /**
     * Header title from the loaded details, shown in the toolbar while the app bar is collapsed.
     */
    private var widgetTitle: String? = null
    /**
     * Current tint of the hide button; 0 means the button had no tint list or is not in use, and
     * that turns off the tint animation on app bar changes.
     */
    private var lastTintColor = 0
    private var chatAdapter: ChatListAdapter? = null
    /**
     * Photo grid layout state read from the bundle; saved again when the grid view is not in the
     * current layout.
     */
    private var photoGridState: Parcelable? = null
    private var appBarLayout: AppBarLayout? = null
    /**
     * Behavior created in bindDetails; the app bar listener switches its scrollEnabled flag as the
     * bar collapses and reopens.
     */
    private var scrollBehavior: NestedScrollViewBehavior? = null
    /**
     * Set through setViewModel in onCreate; the viewModel getter prefers it over the superclass
     * value.
     */
    private var customTabsViewModel: CustomTabsViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listing_details)
        setViewModel(ViewModelProvider(this).get(CustomTabsViewModel::class.java))

        // Without an annotation there is nothing to show, so the error path returns before any
        // view is bound.
        annotation = intent.getParcelableExtra("com.aldevex.ANNOTATION")
        if (annotation == null) {
            showError("There was an unknown error loading the property details. Please try again", true)
            return
        }

        // titleView has to be found before bindHeader, which writes titleHtml into it and hands it
        // to the header view.
        titleView = findViewById(R.id.title)
        // Chat setup comes first because a restored bundle can reopen the conversations strip, and
        // that needs chatAdapter to exist.
        setupChatRecycler(savedInstanceState)
        // bindHeader also assigns appBarLayout and installs the offset listener, and bindDetails
        // reads appBarLayout, so this has to run before any bindDetails call below.
        annotation?.let {
            bindHeader(it)
            setupButtons(it)
            setupPhotoGrid(it, savedInstanceState)
        }

        // Setup navigation menu
        val navigationMenu: NavigationMenuView? = findViewById(R.id.navigation_menu)
        navigationMenu?.let { menuView ->
            var initialButton = MenuButton.ListingDetails
            // An extra equal to 7 preselects the HomeSpotter variant of the listing button; a
            // missing extra reads as -1 and keeps MenuButton.ListingDetails.
            if (intent.getIntExtra("navigationMenuButton", -1) == 7) {
                initialButton = MenuButton.ListingDetailsHomeSpotter
            }
            menuView.selectMenuButton(initialButton, false)
        }

        if (savedInstanceState != null) {
            // Reopens the request panel at its saved date index, or -1 when none was saved.
            if (savedInstanceState.getBoolean("requestShowingIsVisible")) {
                val lastSelectedDate = savedInstanceState.getInt("requestShowingSelectedDate", -1)
                onEventMainThread(OpenHouseDateEvent(lastSelectedDate))
            }
            // Restored details are bound with the saved app bar state (expanded by default) and
            // the method returns, so no network load runs.
            if (savedInstanceState.getParcelable<Parcelable?>("listingDetailsObject")
                            .also {listingDetails = it as ListingDetails? } != null) {
                val expandAppBarLayout = savedInstanceState.getBoolean("toolbarState", true)
                bindDetails(listingDetails, expandAppBarLayout)
                detailsLoaded = true
                return
            }
        }
        // Load listing details
        annotation?.detailsJsonUrl?.let { loadDetails(it) }
    }

    override fun onStart() {
        super.onStart()
        // Listeners are added here and removed in onStop, so failure callbacks only arrive while
        // the screen is started.
        FavoriteManager.getInstance().addListener(this)
        HiddenListingManager.getInstance().addListener(this)
        // Covers returning after onStop cancelled an unfinished load; on the first start, onCreate
        // has already created loadTask.
        if (!detailsLoaded && annotation != null) {
            // if task is running, we can't call load over again
            val cancelledTask = TaskUtils.cancelTask(loadTask, false)
            // A new loader is created only when cancelTask returns false for the current one.
            if (!cancelledTask) {
                // load async
                annotation?.detailsJsonUrl?.let { loadDetails(it) }
            }
        }
    }

    override fun onStop() {
        // Both loaders are cancelled with true; if the load had not finished, detailsLoaded stays
        // false and the next onStart loads again.
        super.onStop()
        FavoriteManager.getInstance().removeListener(this)
        HiddenListingManager.getInstance().removeListener(this)
        TaskUtils.cancelTask(loadTask, true)
        TaskUtils.cancelTask(conversationsTask, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes are WidgetType ordinals, set by the WidgetActionEvent handler when it
        // starts ListingDetailsActionActivity.
        if (requestCode == WidgetType.CommuteTime.ordinal) {
            // Refresh the commute time widget of the current tab
            (findViewById<ViewPager?>(R.id.view_pager)?.let { viewPager ->
                (viewPager.adapter as TabsPagerAdapter?)?.let {
                    // instantiateItem returns the already attached fragment for the current page
                    // rather than creating a new one; the cast assumes every page is a
                    // ListingDetailsTabFragment.
                    it.instantiateItem(viewPager, viewPager.currentItem) as ListingDetailsTabFragment
                }
            })?.refreshWidget(WidgetType.CommuteTime)
        }

        // Coming back from the Disclosure or Actions widget screens counts as a positive action in
        // AppUsageStore, whatever the resultCode.
        if (requestCode == WidgetType.Disclosure.ordinal || requestCode == WidgetType.Actions.ordinal) {
            AppUsageStore.markPositiveActionTaken()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up button has an action, but true is returned for every item, so no item
        // reaches the superclass.
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("listingDetailsObject", listingDetails)
        // Saves true only for EXPANDED, so a null state (before the first offset callback) or IDLE
        // restores as collapsed.
        outState.putBoolean("toolbarState", appBarState == AppBarStateChangeListener.State.EXPANDED)
        val containerView: View? = findViewById(R.id.chat_with_container)
        // Read back by setupChatRecycler to reopen the conversations strip.
        outState.putBoolean("recentConversationsViewState", containerView != null && containerView.visibility == View.VISIBLE)

        // save the photo grid position
        val gridView: RecyclerView? = findViewById(R.id.photo_grid_view)
        // When the current layout has no grid view, the state read in setupPhotoGrid is passed on
        // so it survives another recreation.
        if (gridView != null) {
            val layoutManager = gridView.layoutManager
            if (layoutManager != null) {
                outState.putParcelable("photoGridSavedState", layoutManager.onSaveInstanceState())
            }
        } else if (photoGridState != null) {
            outState.putParcelable("photoGridSavedState", photoGridState)
        }

        val infoView: View? = findViewById(R.id.request_info_container)
        // The panel is created on demand, so these keys are only written while it is attached;
        // onCreate reopens the panel from them.
        if (infoView is RequestInfoView) {
            outState.putInt("requestShowingSelectedDate", infoView.selectedDateIndex)
            outState.putBoolean("requestShowingIsVisible", infoView.visibility == View.VISIBLE)
        }
    }

    override fun finish() {
        // The result is set only when something changed; otherwise a result already set, such as
        // the navigation handler's, is left as it is.
        if (hasChanges) {
            // Send the annotation back so the caller can update its UI
            val result = Intent()
            result.putExtra("com.aldevex.ANNOTATION", annotation)
            setResult(Activity.RESULT_OK, result)
        }
        super.finish()
    }

    override fun onBackPressed() {
        // Back closes the topmost overlay first (photo viewer, then request panel, then
        // conversations strip) and leaves the screen only when none is visible.
        val photoFragment: View? = findViewById(R.id.photo_fragment_container)
        if (photoFragment != null && photoFragment.visibility == View.VISIBLE) {
            showPhotoFragment(false, 0)
        } else {
            val view: View? = findViewById(R.id.request_info_container)
            if (view != null && view.visibility == View.VISIBLE) {
                dismissRequestInfo(null)
            } else {
                val chatContainer = findViewById<View?>(R.id.chat_with_container)
                if (chatContainer != null && chatContainer.visibility == View.VISIBLE) {
                    hideRecentConversations(null)
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    fun onEventMainThread(event: WidgetActionEvent) {
        // The bus keeps each posted event for later subscribers; once handled here it must not
        // replay when this screen (or the one under it) resumes.
        EventBus.removeSticky(event)
        val action = event.action
        // Check for native URL actions
        if (action != null && action.type == 3) {
            val viewModel: CustomTabsViewModel? = this.viewModel

            if (viewModel != null) {
            viewModel.openUrl(this, this, event.actionUrl, action.title, null, false, action.isProtected, action.isProtected, action.userAgent)
            }

        } else {
            val newIntent = Intent(this, ListingDetailsActionActivity::class.java)
            // The event carries this screen's annotation into the action activity.
            event.annotation = annotation
            newIntent.putExtra("widgetAction", event)
            // The WidgetType ordinal becomes the request code checked in onActivityResult; with no
            // type it is -1, and a negative request code means no result is delivered.
            startActivityForResult(newIntent, event.type?.ordinal ?: -1)
        }

        if (action != null && action.title != null) {
            // Type 4 is logged as an attachment and every other type as an integration.
            val actionFromType =  if (action.type != 4) "open integration" else "open attachment"
            HsAnalytics.trackEventFull("ldp", actionFromType, action.title, null, null, annotation)

            // Example: a type 1 action titled "Matrix Login" lowercases to a string containing
            // "matrix" and logs "Connect Launched Matrix"; a type 4 action always logs the
            // attachment event.
            val eventName = if (action.type != 4) {
                if (action.title.lowercase(Locale.getDefault()).contains("matrix")) {
                    "Connect Launched Matrix"
                } else { "Connect Opened Attachment from Listing" }
            } else {
                "Connect Opened Attachment from Listing"
            }


            // mlsId is sent as a string; either value is null when the annotation is null.
            val properties = hashMapOf(
                    "source" to "listing",
                    "listing_number" to annotation?.mls,
                    "listing_mls_id" to annotation?.mlsId?.toString()
            )

            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperties(eventName, properties))
        }
    }

    fun onEventMainThread(event: OpenHouseDateEvent) {
        EventBus.removeSticky(event)
        // Slides the request panel up, creating it with the event's date index if it does not
        // exist yet, then fades in a shadow; false selects request_showing_shadow_background when
        // that view exists.
        animateRequestInfo(true, event)
        setShadowVisible(true, false)
    }

    /**
     * Handles taps on either shadow. The flag passed to setShadowVisible is false only when the
     * tapped view is request_showing_shadow_background, so that shadow fades; any other view, or
     * null, fades shadow_background instead. The request panel and chat strip are then closed
     * either way.
     */
    fun onBackgroundTouched(view: View?) {
        // hide chat view when tapping the background:
        // - if showing request info panel, only hide the dark background
        setShadowVisible(false, view == null || view.id != R.id.request_showing_shadow_background)
        animateRequestInfo(false, null)
        // - reset other views
        setChatContainerVisible(false)
    }

    /**
     * Closes the request panel and its own shadow, matching how the OpenHouseDateEvent handler
     * opened them.
     */
    private fun dismissRequestInfo(view: View?) {
        animateRequestInfo(false, null)
        setShadowVisible(false, false)
    }

    /**
     * Starts the conversation load if needed and shows the strip over shadow_background.
     */
    fun showRecentConversations(view: View?) {
        loadRecentConversations()
        setShadowVisible(true, true)
        setChatContainerVisible(true)
    }

    /**
     * Reverses showRecentConversations; also used by the cancel button, the back press and after a
     * chat is opened.
     */
    fun hideRecentConversations(view: View?) {
        setShadowVisible(false, true)
        setChatContainerVisible(false)
    }

    /**
     * Type 0 replays toggleFavorite on the save button when the layout has one; toggleFavorite's
     * login prompt is built with AccountEvent(0, 0).
     */
    fun onEvent(event: AccountEvent) {
        EventBus.removeSticky(event)
        if (event.type == 0) {
            findViewById<View?>(R.id.btn_save)?.let { view ->
                toggleFavorite(view)
            }
        }
    }

    fun onEvent(event: NavigationButtonEvent) {
        EventBus.removeSticky(event)
        // Choosing either listing button keeps the screen open; any other button closes it with
        // that button in the result.
        if (event.button != MenuButton.ListingDetails && event.button != MenuButton.ListingDetailsHomeSpotter) {
            // Pass the event back to the calling activity
            val result = Intent()
            result.putExtra("navigationMenuButton", event.button)
            // Any favorite or hidden change goes back in the same result, so finish keeps it.
            if (hasChanges) result.putExtra("com.aldevex.ANNOTATION", annotation)
            setResult(Activity.RESULT_OK, result)
            // Cleared so that finish does not replace this result with one that holds only the
            // annotation.
            hasChanges = false
            finish()
        }
    }

    fun onEvent(event: CalendarEvent) {
        EventBus.removeSticky(event)
        // Opens a calendar insert screen for the open house, with begin and end as epoch
        // milliseconds from the event's dates and the slot marked busy.
        val intent: Intent = Intent(Intent.ACTION_INSERT).setData(Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.begin.time)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.end.time)
                .putExtra(Events.TITLE, "Open House")
                .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY)
        if (annotation != null) {
            intent.putExtra(Events.DESCRIPTION, "Open House for MLS# ${annotation?.mls}")
            intent.putExtra(Events.EVENT_LOCATION, annotation?.fullAddress)
        }
        startActivity(intent)
    }

    fun onEventMainThread(event: ChatListEvent) {
        EventBus.removeSticky(event)
        // make sure activity is not being torn down
        if (isFinishing) {
            return
        }
        // start activity
        val i = Intent(this, ChatContainerActivity::class.java)
        val clickedConversation = event.conversation
        var optChatToUrl: String? = null
        var action = "compose chat"
        // A null or placeholder conversation opens a new message with a null selectedConversation;
        // a real one passes its chatToUrl and is logged as "open a chat".
        if (clickedConversation != null && !clickedConversation.isPlaceholderConversation) {
            action = "open a chat"
            optChatToUrl = clickedConversation.chatToUrl
        }
        // Stores this listing on the chat service singleton before the chat screen starts.
        ChatService.getInstance().setPendingAnnotation(annotation)
        i.putExtra("openMessageFragment", true)
        i.putExtra("selectedConversation", optChatToUrl)
        startActivityForResult(i, 100)

        HsAnalytics.trackEventFull("chat", action, "from ldp")
        HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperty("Connect Chat Opened", "source", "from ldp"))
        // hide after opening new message fragment
        hideRecentConversations(null)
    }

    fun onEventMainThread(event: SaveToEvent) {
        EventBus.removeSticky(event)
        // Handling is delegated to ChatActions with this activity's fragment manager.
        ChatActions.handleSaveEvent(this, supportFragmentManager, event)
    }

    override fun onFavoriteChanged(status: FavoriteEvent) {
        /* cannot determine if this event was triggered by this Activity, so
        don't!  Favorite state is already set in toggleFavorite.*/
    }

    /**
     * Puts the save button back to the manager's stored state after the optimistic change made in
     * toggleFavorite.
     */
    override fun onFavoriteFailed(error: Exception, mlsNumber: String) {
        updateSavedState(findViewById(R.id.btn_save), FavoriteManager.getInstance().isFavorite(mlsNumber))
    }

    override fun onHideChanged(status: HiddenEvent) {
        /* cannot determine if this event was triggered by this Activity, so
        don't! Hidden state is already set in toggleHidden. */
    }

    /**
     * Same revert for the hide button, using the hidden-listing manager's stored state.
     */
    override fun onHideFailed(error: Exception, mlsNumber: String) {
        hideButton?.let {
            updateHiddenState(it, HiddenListingManager.getInstance().isHidden(mlsNumber))
        }
    }

    /**
     * Falls back to the superclass model until setViewModel has run.
     */
    override val viewModel: CustomTabsViewModel
        get() = customTabsViewModel ?: super.viewModel

    companion object {
        /**
         * Same value as View.GONE; used both to hide overlays and in visibility comparisons.
         */
        const val GONE_VISIBILITY = 8
    }

    /**
     * Each call builds a new loader and replaces loadTask, so a retry from the error dialog drops
     * the reference to the failed one.
     */
    private fun loadDetails(dataUrl: String) {
        loadTask = ListingDetailsLoader(annotation, object : ListingDetailsLoader.ListingLoadCallback {
            override fun onSuccess(data: JsonObject) {
                // Mapping needs the annotation; a null annotation leaves listingDetails null, and
                // bindDetails then empties the pager.
                listingDetails = annotation?.let { AnnotationMapper.map(data, it) }
                // A fresh load always opens with the app bar expanded.
                bindDetails(listingDetails, true)
                detailsLoaded = true
            }

            override fun onError(error: Exception) {
                // The dialog offers Retry with the same URL, or Cancel, which closes the screen.
                AlertDialog.Builder(this@ListingDetailsActivity)
                        .setTitle("Error")
                        .setMessage("There was an issue trying to load the property data. Try again?")
                        .setPositiveButton("Retry", { dialog, which ->
                            loadDetails(dataUrl)
                        })
                        .setNegativeButton("Cancel", { dialog, which ->
                            finish()
                        })
                        .create().show()
            }
        })
        loadTask?.execute(dataUrl)
    }

    private fun loadRecentConversations() {
        // Loads once per adapter; a null adapter gives null, which is not equal to false, so the
        // load is skipped.
        if (chatAdapter?.isLoaded() == false) {
            conversationsTask = ConversationsLoader(object : ConversationsLoader.ConversationsLoadCallback {
                override fun onConversationsLoaded(result: List<ChatConversation?>) {
                    chatAdapter?.setConversations(result, false)
                }

                override fun onError(error: Exception) {
                    // Only authentication errors while the screen is started are handled; any
                    // other error leaves the strip as it is.
                    if (isStarted && error is ChatAuthenticationException) {
                        // hide the container to avoid showing an empty list
                        hideRecentConversations(null)
                        ChatService.handleAuthenticationError(this@ListingDetailsActivity, error, true)
                    }
                }
            })
            conversationsTask?.execute()
        }
    }

    private fun setupChatRecycler(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.btn_cancel).setOnClickListener {v ->
            hideRecentConversations(v)
        }
        chatAdapter = ChatListAdapter(this)
        if (savedInstanceState != null) {
            // Restored conversations are passed with true as the second argument, unlike the false
            // used for a fresh load.
            val recentConvos = savedInstanceState.getParcelableArrayList<ChatConversation?>("recentConversationsState")
            if (recentConvos != null && !recentConvos.isEmpty()) {
                chatAdapter?.setConversations(recentConvos, true)
            }
            // Reopening the strip here also fades in the shadow and may start
            // loadRecentConversations.
            if (savedInstanceState.getBoolean("recentConversationsViewState")) {
                showRecentConversations(null)
            }
        }
        val recyclerView: RecyclerView = findViewById(R.id.chat_recycler_view)
        // Conversations scroll horizontally.
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = chatAdapter
    }

    private fun setupButtons(annotation: HomeAnnotation) {
        val brandConfig = BrandConfig.getInstance()

        // Enable chat
        val chatEnabled = brandConfig.getBoolean("mraEnableChat")
        // Chat needs mraEnableChat on, mraDisableIdx off and a non-empty emailFriendUrl; otherwise
        // the button is made invisible but keeps its space.
        val chatAllowed = chatEnabled
                && !brandConfig.getBoolean("mraDisableIdx")
                && !TextUtils.isEmpty(annotation.emailFriendUrl)

        val chatButton: TextView = findViewById(R.id.btn_property_chat)
        // hide if chat option is not enabled
        if (!chatAllowed) {
            chatButton.visibility = View.INVISIBLE
        }

        // Enable sharing
        val shareAllowed = ButtonUtil.isButtonEnabled(brandConfig, annotation, ButtonUtil.Type.Share)
                && !TextUtils.isEmpty(annotation.emailFriendUrl)

        // Sharing needs the Share button enabled for this listing and an emailFriendUrl, the same
        // URL that shareListing checks again.
        val shareButton = findViewById<View>(R.id.btn_share)
        if (shareAllowed) {
            shareButton.setOnClickListener { v -> shareListing() }
        } else {
            shareButton.visibility = View.INVISIBLE
        }

        // Enable favorites
        val isAgentOnly = brandConfig.getBoolean("mraAgentAccessOnly")
        val favoritingEnabled = brandConfig.getBoolean("mraEnableAgentFavorites")
        val validListing = DeepLinkUtils.isValidListing(annotation)
        var favoritingAllowed = ButtonUtil.isButtonEnabled(brandConfig, annotation, ButtonUtil.Type.Favorite)
        // An agent-only site without agent favorites turns favoriting off; for example,
        // mraAgentAccessOnly true with mraEnableAgentFavorites false gives false even when
        // ButtonUtil allows it.
        favoritingAllowed = favoritingAllowed && !(isAgentOnly && !favoritingEnabled)

        val api = MraApi.getShared()
        // Nullable: null when there is no shared API, and it is compared with == true below, so
        // null counts as false.
        val matrixOrIres = api?.isMatrixOrIres()
        val favoriteView = findViewById<View>(R.id.btn_save)
        // Shown for valid listings that are either on an agent-only site where isMatrixOrIres is
        // true, or allowed to favorite. Example: agent-only, favorites off, isMatrixOrIres true
        // shows the button, and taps open the save menu instead of toggling.
        if (validListing && (isAgentOnly && matrixOrIres == true || favoritingAllowed)) {
            // show correct favorite status
            favoriteView.isSelected = FavoriteManager.getInstance().isFavorite(annotation.mls)

            favoriteView.setOnClickListener { view ->
                // open chat to message only if is Matrix(IRES) AND it's an agent only site
                if (matrixOrIres == true && isAgentOnly) {
                    openChat(view)
                } else { // otherwise, use the regular "Save" behavior
                    toggleFavorite(view)
                }
            }
        } else { // hide the save icon
            favoriteView.visibility = View.INVISIBLE
        }

        // once layout occurs, update the margin of the view pager to be above footer
        val footerView: View? = findViewById(R.id.footer_container)
        if (footerView != null) {
            val footerObserver = footerView.viewTreeObserver
            if (footerObserver.isAlive) {
                // The listener removes itself on its first call, so the margin is set once, from
                // the first laid-out footer height.
                val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        footerView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        findViewById<View?>(R.id.view_pager)?.let { pager ->
                            val layoutParams = pager.layoutParams as CoordinatorLayout.LayoutParams
                            // Example: a 168 px footer gives the pager a 168 px bottom margin, so
                            // the pager's content ends above the footer.
                            layoutParams.bottomMargin = footerView.height
                            pager.layoutParams = layoutParams
                        }
                    }
                }

                footerObserver.addOnGlobalLayoutListener(layoutListener)
            }
        }
    }

    private fun bindDetails(details: ListingDetails?, expandAppBar: Boolean) {
        // setup header
        val headerView = findViewById<HeaderView?>(R.id.header_view)
        if (details != null && headerView != null) {
            headerView.bindWidget(details.header, annotation)
        }

        // setup tab pager
        val pageAdapter = details?.let {
            // With null details the adapter is null, so the pager is emptied.
            TabsPagerAdapter(supportFragmentManager, it.tabs)
        }
        (findViewById<ViewPager?>(R.id.view_pager))?.also { viewPager ->
            viewPager.adapter = pageAdapter
            viewPager.pageMargin = resources.getDimensionPixelOffset(R.dimen.small_padding)
            (findViewById<TabLayout?>(R.id.tab_layout))?.let { tabLayout ->
                tabLayout.setupWithViewPager(viewPager)
                // Custom tab views are set after setupWithViewPager because that call rebuilds the
                // tabs from the adapter's page titles.
                for (i in 0 until tabLayout.tabCount) {
                    val tab = tabLayout.getTabAt(i)
                    tab?.setCustomView(R.layout.view_details_tab)
                }
            }
            val layoutParams = viewPager.layoutParams as CoordinatorLayout.LayoutParams
            // reset to default behavior, in order to make it "scrollable"
            layoutParams.behavior = AppBarLayout.ScrollingViewBehavior()
            viewPager.layoutParams = layoutParams
        }

        // enable appbar layout scroll before expanding it
        scrollBehavior = NestedScrollViewBehavior(expandAppBar)
        // appBarLayout is assigned in bindHeader, so this relies on bindHeader having run first.
        val appBarLayoutParams = appBarLayout?.layoutParams as CoordinatorLayout.LayoutParams
        // The new behavior is built with the expand flag and kept in scrollBehavior for the offset
        // listener.
        appBarLayoutParams.behavior = scrollBehavior
        appBarLayout?.layoutParams = appBarLayoutParams

        // appbar should NOT be pinned
        (findViewById<CollapsingToolbarLayout?>(R.id.collapsing_toolbar))?.also { collapsingToolbar ->
            (collapsingToolbar.layoutParams as AppBarLayout.LayoutParams).also { layoutParams ->
                layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                        // SCROLL with EXIT_UNTIL_COLLAPSED lets the collapsing toolbar scroll off
                        // until only its minimum height stays on screen.
                        AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
            }
        }

        // update the expanded/collapsed appbar state text
        widgetTitle = details?.header?.title
        // The jump happens without animation.
        appBarLayout?.setExpanded(expandAppBar, false)
        // On a fresh screen appBarState is still null, so the offset listener's IDLE-to-COLLAPSED
        // branch cannot swap the title for this jump; it is swapped here instead.
        if (!expandAppBar) {
            animateToolbarTitle(widgetTitle, false)
        }
    }

    private fun bindHeader(annotation: HomeAnnotation) {
        // setup title
        titleHtml = "${annotation.propertyType?.label ?: ""} <b>${annotation.propertyStatus}</b>"
        titleView?.text = titleHtml

        val headerView = findViewById<HeaderView?>(R.id.header_view)
        if (headerView != null) {
            imageCountView = findViewById(R.id.image_count_text)
            // The image pager keeps imageCountView updated; tapping the count opens the full photo
            // activity, not the in-place fragment.
            headerView.setupImagePager(imageCountView, annotation)
            headerView.bindListing(annotation)
            headerView.setTitleView(titleView)
            imageCountView?.setOnClickListener(View.OnClickListener { v ->
                openPhotoViewer(this@ListingDetailsActivity.annotation)
                HsAnalytics.trackEventFull("ldp", "open photo viewer", "from photo count view", null, null, this@ListingDetailsActivity.annotation)
                HsAnalytics.trackSegmentEvent(AnalyticsEvent.ofName("Connect Listing Photos Opened"))
            })
        }

        // Change AppBarLayout expand/collapse elements
        appBarLayout = findViewById(R.id.app_bar_layout)
        if (appBarLayout != null) {
            val scrollRange = resources.getDimensionPixelSize(R.dimen.details_toolbar_scroll_offset)
            // scrollRange, read from details_toolbar_scroll_offset, is handed to
            // AppBarStateChangeListener.
            appBarLayout?.addOnOffsetChangedListener(object : AppBarStateChangeListener(scrollRange) {
                override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarStateChangeListener.State) {
                    var resId = 0
                    // Only two transitions act. COLLAPSED to IDLE restores the listing title, the
                    // translucent badge, scrolling and the expanded tint. IDLE to COLLAPSED shows
                    // the widget title and the image-count background and turns scrolling off.
                    // Every other transition only records the state.
                    if (appBarState == AppBarStateChangeListener.State.COLLAPSED && state == AppBarStateChangeListener.State.IDLE) {
                        animateToolbarTitle(titleHtml, true)
                        resId = R.drawable.bg_rounded_translucent
                        scrollBehavior?.scrollEnabled = true
                        // lastTintColor is 0 when the hide button is not in use, so no tint
                        // animation runs then.
                        if (lastTintColor != 0) {
                            animateHideTint(ContextCompat.getColor(this@ListingDetailsActivity, R.color.listing_details_toolbar_text_color_expanded))
                        }
                    } else if (appBarState == AppBarStateChangeListener.State.IDLE && state == AppBarStateChangeListener.State.COLLAPSED) {
                        animateToolbarTitle(widgetTitle, false)
                        resId = R.drawable.bg_details_image_count
                        scrollBehavior?.scrollEnabled = false
                        if (lastTintColor != 0) {
                            animateHideTint(ContextCompat.getColor(this@ListingDetailsActivity, R.color.listing_details_toolbar_text_color_collapsed))
                        }
                    }
                    // resId stays 0 for other transitions, and animateTitleBackground ignores 0.
                    animateTitleBackground(resId)
                    // Recorded last, so the checks above compare against the previous state.
                    appBarState = state
                }
            })
        }

        // Setup toolbar
        findViewById<Toolbar?>(R.id.toolbar)?.let { toolbar ->
            setSupportActionBar(toolbar)
            val actionBar = supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)
            // The activity title is left empty; titleView shows the text.
            title = ""

            findViewById<View?>(android.R.id.content)?.let { contentView ->
                ViewCompat.setOnApplyWindowInsetsListener(contentView) { _, insets: WindowInsetsCompat ->
                    val topMarginPx = insets.systemWindowInsetTop
                    (toolbar.layoutParams as CollapsingToolbarLayout.LayoutParams).also { params ->
                        params.topMargin = topMarginPx
                        toolbar.layoutParams = params
                    }
                    // add top margin to agent container in navigation menu
                    findViewById<NavigationMenuView?>(R.id.navigation_menu)?.addAgentContainerOffset(topMarginPx)
                    // remove listener
                    findViewById<View?>(android.R.id.content)?.let { ViewCompat.setOnApplyWindowInsetsListener(it, null) }
                    // The listener clears itself before returning, so the offsets are applied once
                    // from the first insets, which are passed on unchanged.
                    insets
                }
            }

            // Setup hide button
            hideButton = findViewById(R.id.btn_hide_listing)
            hideButton?.let { hideBtn ->
                val brandConfig = BrandConfig.getInstance()
                val validListing = DeepLinkUtils.isValidListing(annotation)
                val hideAllowed = brandConfig.isHideListingEnabled
                        && ButtonUtil.isButtonEnabled(brandConfig, annotation, ButtonUtil.Type.Hide)
                val isAgent = AgentBranding.isAgentRole()
                // Hiding is offered only for valid listings, when the brand and ButtonUtil allow
                // it, and only to users who are not agents; otherwise the button is GONE and
                // lastTintColor stays 0.
                if (validListing && hideAllowed && !isAgent) {
                    // The starting tint is the tint list's default color, or 0 when there is no
                    // tint list.
                    lastTintColor = ImageViewCompat.getImageTintList(hideBtn)?.defaultColor ?: 0
                    hideBtn.isSelected = HiddenListingManager.getInstance().isHidden(annotation.mls)

                    hideBtn.setOnClickListener(View.OnClickListener { view ->
                        toggleHidden(view)
                    })
                } else {
                    // hide the icon
                    hideBtn.visibility = View.GONE
                }
            }
        }
    }

    private fun setupPhotoGrid(annotation: HomeAnnotation, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            photoGridState = savedInstanceState.getParcelable<Parcelable?>("photoGridSavedState")
        }
        (findViewById<RecyclerView?>(R.id.photo_grid_view))?.let { gridView ->
            val gridLayoutManager = GridLayoutManager(this, 6)
            // The span lookup on a 6-span grid repeats every six photos: position % 6 of 0 fills
            // the row, 1 and 2 take 3 spans each, and 3 to 5 take 2 each. Example: photos 0 to 5
            // lay out as one wide, then two, then three per row, and photo 6 starts the pattern
            // again.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                val twoColumnSpanSize = 3
                override fun getSpanSize(position: Int): Int {
                    when (position % gridLayoutManager.getSpanCount()) {
                        0 -> return gridLayoutManager.getSpanCount()
                        1, 2 -> return twoColumnSpanSize
                        else -> return gridLayoutManager.getSpanCount() / 3
                    }
                }
            }
            // The saved scroll state goes on the layout manager before it is attached, so it
            // applies on the first layout.
            photoGridState?.let { gridLayoutManager.onRestoreInstanceState(it) }
            gridView.setHasFixedSize(true)
            gridView.layoutManager = gridLayoutManager
            val margin = resources.getDimension(R.dimen.photo_list_item_margin).toInt()
            gridView.addItemDecoration(GridSpacingDecoration(6, 3, margin, true))
            // The grid size string is passed to getImageUrls to pick the image size.
            val imageSize = resources.getString(R.string.listing_details_photo_grid_size)
            // Tapping an image opens the in-place photo fragment at that position.
            gridView.adapter = WebImageAdapter(annotation.getImageUrls(imageSize), WebImageAdapter.WebImageClickListener { image, position ->
                showPhotoFragment(true, position)
            })
        }
    }

    private fun updateSavedState(favoriteView: View?, isSaved: Boolean) {
        favoriteView?.isSelected = isSaved
    }

    private fun updateHiddenState(hiddenView: View?, isHidden: Boolean) {
        hiddenView?.isSelected = isHidden
    }

    private fun toggleFavorite(view: View) {
        // Allowed when agent favorites are on or the user is logged in; otherwise a login dialog
        // opens with AccountEvent(0, 0).
        if (BrandConfig.getInstance().getBoolean("mraEnableAgentFavorites") ||
                SessionHelper.isLoggedIn()) {
            val favoriteManager = FavoriteManager.getInstance()
            val mls = annotation?.mls
            val mlsId = annotation?.mlsId
            // Update UI to be optimistic
            updateSavedState(view, favoriteManager.isFavorite(mls))
            val eventTriggered: String?
            val category: String
            val mAction: String
            val segmentEvent: String
            if (favoriteManager.isFavorite(mls)) {
                updateSavedState(view, false)
                // Without an mlsId the manager is not called, although the button is still cleared
                // and analytics still logged.
                if (mlsId != null) {
                    favoriteManager.removeFavorite(mlsId, mls)
                }
                eventTriggered = null
                category = "account"
                mAction = "unsave property"
                segmentEvent = "Connect Property Unsaved"

            } else {
                // The button takes addFavorite's return value; with no mlsId it keeps its current
                // state.
                if (mlsId != null) updateSavedState(view, favoriteManager.addFavorite(mlsId, mls))

                eventTriggered = "FavoritedListing"
                category = "account"
                mAction = "save property"
                segmentEvent = "Connect Property Saved"
            }
            HsAnalytics.trackEventFull(category, mAction, "from ldp", eventTriggered, null, annotation)
            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withListing(segmentEvent, annotation, null, null))
            // Marks the annotation to be returned from finish.
            hasChanges = true
        } else {
            // prompt login dialog
            val dialog = AccountLoginDialogFragment.newInstance(AccountEvent(0, 0))
            FragmentUtils.show(supportFragmentManager, dialog)
        }
    }

    private fun toggleHidden(view: View) {
        // Unlike favorites, hiding always needs a logged-in session; its login dialog uses
        // AccountEvent(3, 0).
        if (SessionHelper.isLoggedIn()) {
            val hiddenManager = HiddenListingManager.getInstance()
            val mls = annotation?.mls
            val mlsId = annotation?.mlsId
            // Update UI to be optimistic
            updateHiddenState(view, hiddenManager.isHidden(mls))
            val mAction: String
            val sepectedAction: String
            if (hiddenManager.isHidden(mls)) {
                updateHiddenState(view, false)
                // only remove on WS is Mra-Id is present
                if (mlsId != null) {
                    hiddenManager.unhideListing(mlsId, mls)
                }
                mAction= "unhide property"
                sepectedAction = "Connect Property Unhidden"

            } else {
                // The button takes hideListing's return value; without an mlsId it is left
                // unchanged.
                if (mlsId != null) updateHiddenState(view, hiddenManager.hideListing(mlsId, mls))

                mAction= "hide property"
                sepectedAction = "Connect Property Hidden"
            }

            HsAnalytics.trackEventFull("account", mAction, "from ldp", null, null, annotation)
            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withListing(sepectedAction, annotation, null, null))

            hasChanges = true
        } else {
            // prompt login dialog
            val dialog = AccountLoginDialogFragment.newInstance(AccountEvent(3, 0))
            FragmentUtils.show(supportFragmentManager, dialog)
        }
    }

    private fun shareListing() {
        if (!TextUtils.isEmpty(annotation?.emailFriendUrl)) {
            val intent = ListingUtils.createPropertyShareIntent(annotation)
            // The share intent can be null, in which case nothing opens, but the share is still
            // logged.
            if (intent != null) {
                startActivity(intent)
            }

            HsAnalytics.trackEventFull("ldp", "open share property", "from ldp")
        } else {
            Toast.makeText(this, "We're sorry, this property can't be shared at this time.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Used on agent-only Matrix or IRES sites: the save button opens ChatActions' save menu
     * anchored to the button.
     */
    private fun openChat(view: View) {
        ChatActions.showSaveMenu(this, view, annotation)
    }

    private fun openPhotoViewer(annotation: HomeAnnotation?) {
        val photosIntent = Intent(this, ListingDetailsPhotosActivity::class.java)
        photosIntent.putExtra("com.aldevex.ANNOTATION", annotation)
        startActivity(photosIntent)
    }

    private fun showPhotoFragment(show: Boolean, selectedPosition: Int) {
        val containerId = R.id.photo_fragment_container
        val fragmentView = findViewById<View?>(containerId)
        if (fragmentView != null) {
            // Showing replaces the container's content with a new viewer at the tapped position
            // and adds it to the back stack under its tag.
            if (show) {
                val fragment = annotation?.let { PhotoViewerFragment.newInstance(it, selectedPosition) }
                if (fragment != null) {
                    val tag = PhotoViewerFragment.TAG
                    // add fragment without animations
                    supportFragmentManager.beginTransaction()
                            .replace(containerId, fragment, tag)
                            .addToBackStack(tag)
                            .commit()
                }
            }
            // show fragment view with opacity animation
            if (show && fragmentView.visibility == View.GONE || !show && fragmentView.visibility == View.VISIBLE) {
                // when hiding, invert the values
                val alphaAnimation = AlphaAnimation(if (show) 0.0f else 1.0f, if (show) 1.0f else 0.0f)
                // The fade runs only when the container changes state, showing from GONE or hiding
                // from VISIBLE; an INVISIBLE container is left as it is. The fade lasts 280 ms.
                alphaAnimation.duration = 280
                alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                        // no-op
                    }
                    override fun onAnimationEnd(animation: Animation?) {
                        // Hiding pops the back stack entry added on show once the fade ends.
                        if (!show) {
                            // just pop the fragment to destroy it
                            supportFragmentManager.popBackStack()
                        }
                    }
                    override fun onAnimationRepeat(animation: Animation?) {
                        // no-op
                    }
                })
                fragmentView.startAnimation(alphaAnimation)
                fragmentView.visibility = if (show) View.VISIBLE else GONE_VISIBILITY
            }
        }
    }

    private fun setShadowVisible(show: Boolean, adjustDelay: Boolean) {
        var shadowBg: View? = findViewById(R.id.request_showing_shadow_background)
        // The second flag selects the view: true, or a layout without
        // request_showing_shadow_background, uses shadow_background.
        if (shadowBg == null || adjustDelay) {
            shadowBg = findViewById(R.id.shadow_background)
        }
        val visibility = shadowBg?.visibility
        // Same GONE/VISIBLE gating as the photo fragment, so a repeated show or hide does nothing.
        if (show && visibility == GONE_VISIBILITY || !show && visibility == View.VISIBLE) {
            // when hiding, invert the values
            val shadowAnim = AlphaAnimation(if (show) 0.0f else 1.0f, if (show) 1.0f else 0.0f)
            shadowAnim.duration = 280
            shadowBg?.startAnimation(shadowAnim)
            shadowBg?.visibility = if (show) View.VISIBLE else GONE_VISIBILITY
        }
    }

    private fun animateToolbarTitle(windowTitle: String?, isExpanding: Boolean) {
        if (titleView != null) {
            // Fades out over 140 ms and then reverses back in; onAnimationRepeat fires at the
            // invisible midpoint, where the text and colors swap, for 280 ms in total.
            val animation = AlphaAnimation(1.0f, 0.0f)
            animation.repeatMode = Animation.REVERSE
            animation.repeatCount = 1
            animation.duration = 140
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // no-op
                }
                override fun onAnimationEnd(animation: Animation) {
                    // no-op
                }
                override fun onAnimationRepeat(animation: Animation) {
                    titleView?.text = windowTitle
                    val textColor: Int
                    // Expanding uses the expanded color with a 2 px downward shadow; collapsing
                    // uses the collapsed color and clears the shadow.
                    if (isExpanding) {
                        textColor =
                                ContextCompat.getColor(this@ListingDetailsActivity, R.color.listing_details_toolbar_text_color_expanded)
                        val shadowColor =
                                ContextCompat.getColor(this@ListingDetailsActivity, R.color.listing_details_toolbar_text_shadow_color)
                        titleView?.setTextColor(textColor)
                        titleView?.setShadowLayer(2f /*radius*/, 0f /*dx*/, 2f /*dy*/, shadowColor)
                    } else {
                        textColor =
                                ContextCompat.getColor(this@ListingDetailsActivity, R.color.listing_details_toolbar_text_color_collapsed)
                        titleView?.setTextColor(textColor)
                        titleView?.setShadowLayer(0f /*radius*/, 0f /*dx*/, 0f /*dy*/, 0 /*color*/)
                    }

                    // animate back icon
                    val toolbar: Toolbar? = findViewById(R.id.toolbar)
                    if (toolbar != null) {
                        val backIcon = toolbar.navigationIcon
                        // The back arrow gets the same color through SRC_IN.
                        backIcon?.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
                    }
                }
            })
            titleView?.startAnimation(animation)
        }
    }

    private fun animateRequestInfo(show: Boolean, event: OpenHouseDateEvent?) {
        // Calls made while a slide runs are dropped, including a hide requested in the middle of a
        // show.
        if (!requestInfoAnimating) {
            val containerId = R.id.request_info_container
            var requestView: View? = findViewById(containerId)
            // The panel is created on demand with the event's date index (-1 without an event),
            // anchored at the bottom with OverlayBehavior, and starts out GONE.
            if (requestView == null) {
                requestView = RequestInfoView(this, annotation, true, false, true, event?.index ?: -1, false)
                val layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.details_request_container_top_margin)
                layoutParams.gravity = Gravity.BOTTOM
                // add behavior to CoordinatorLayout params
                layoutParams.behavior = OverlayBehavior()
                requestView.layoutParams = layoutParams
                requestView.visibility = GONE_VISIBILITY
                requestView.id = containerId
                requestView.setElevation(resources.getDimensionPixelSize(R.dimen.details_chat_bottom_sheet_elevation).toFloat())
                val coordinator: CoordinatorLayout = findViewById(R.id.coordinator_layout)
                coordinator.addView(requestView)
            }
            if (!show) {
                // blockTouch is called on the panel before it slides out.
                KeyboardUtils.blockTouch(requestView)
            }
            // ObjectAnimator sets "yFraction" through the view's setter of that name; showing goes
            // from 1 to 0 and hiding from 0 to 1, over 400 ms.
            val animator = ObjectAnimator.ofFloat(requestView, "yFraction",
                    if (show) 1f else 0f, if (show) 0f else 1f)
            animator.duration = 400
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    requestInfoAnimating = true
                    if (show) {
                        // Only manipulate visibility for open animation because view can be removed
                        (findViewById<View?>(containerId))?.visibility = View.VISIBLE
                    }
                }
                override fun onAnimationRepeat(animator: Animator) {
                    // no-op
                }
                override fun onAnimationEnd(animator: Animator) {
                    requestInfoAnimating = false
                    // After a hide ends or is cancelled the panel is removed, so the next show
                    // builds a new one with the new date index.
                    if (!show) {
                        val view = findViewById<View?>(containerId)
                        if (view != null) {
                        (view.parent as ViewManager).removeView(view)
                        }
                    }
                }
                override fun onAnimationCancel(animator: Animator) {
                    requestInfoAnimating = false
                    if (!show) {
                        (findViewById<View?>(containerId))?.let { (it.parent as ViewManager).removeView(it) }
                    }
                }
            })
            animator.start()
        }
    }

    private fun animateHideTint(newColor: Int) {
        // Interpolate the hide button tint color
        hideButton?.let { hideListing ->
            if (hideListing.visibility == View.VISIBLE && lastTintColor != newColor) {
                // Interpolates from the current color to the new one in ARGB over 140 ms, applying
                // each frame as the tint list.
                val tintAnim = ValueAnimator.ofObject(ArgbEvaluator(), lastTintColor, newColor)
                tintAnim.duration = 140
                tintAnim.addUpdateListener { tintAnim ->
                    hideButton?.let { imageView ->
                        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(tintAnim.animatedValue as Int))
                    }
                }
                tintAnim.start()
                // Updated when the animation starts, so later calls compare against the target
                // color.
                lastTintColor = newColor
            }
        }
    }

    private fun animateTitleBackground(drawableId: Int) {
        // Runs only for a visible count view and a nonzero drawable id; 0 comes from app bar
        // transitions that do not change the badge.
        if (imageCountView != null && imageCountView?.visibility == View.VISIBLE && drawableId != 0) {
            val toDrawable: Drawable? = ContextCompat.getDrawable(this, drawableId)
            if (toDrawable != null) {
                // Same 140 ms fade out and back as the title, with the background swapped at the
                // midpoint.
                val animation = AlphaAnimation(1.0f, 0.0f)
                animation.repeatMode = Animation.REVERSE
                animation.repeatCount = 1
                animation.duration = 140
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        // no-op
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        // no-op
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                        imageCountView?.background = toDrawable
                    }
                })
                imageCountView?.startAnimation(animation)
            }
        }
    }

    private fun setChatContainerVisible(show: Boolean) {
        // Create slide up/down animation
        val containerView = findViewById<View?>(R.id.chat_with_container)
        if (containerView != null) {
            // Visibility changes at once and the translate runs after it. Showing slides up from
            // one view height below into place, and hiding slides from place down one view height,
            // over 350 ms.
            val newVisibility = if (show) View.VISIBLE else GONE_VISIBILITY
            containerView.visibility = newVisibility
            val animation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, if (show) 1f else 0f, Animation.RELATIVE_TO_SELF, if (show) 0f else 1f)
            animation.duration = 350
            containerView.startAnimation(animation)
        }
    }

    /**
     * Called in onCreate with the activity's CustomTabsViewModel from ViewModelProvider.
     */
    fun setViewModel(viewModel: CustomTabsViewModel) {
        this.customTabsViewModel = viewModel
    }

    /**
     * One page per ListingDetailsTab; declared inner so that instantiateItem can read appBarState.
     */
    inner class TabsPagerAdapter(fm: FragmentManager, private val tabs: List<ListingDetailsTab>) :
            FragmentPagerAdapter(fm) {

        override fun getCount(): Int = tabs.size

        override fun getItem(position: Int): Fragment {
            // Builds a new tab fragment for the position; FragmentPagerAdapter reuses the one it
            // has already attached.
            return ListingDetailsTabFragment.newInstance(tabs[position])
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Titles are upper-cased in the default locale, for example "Overview" becomes
            // "OVERVIEW".
            return tabs[position].title.uppercase(Locale.getDefault())
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super returns the existing fragment when one is attached, so this runs on every
            // instantiate, including onActivityResult's lookup; the cast expects every page to be
            // a ListingDetailsTabFragment.
            val fragment = super.instantiateItem(container, position) as ListingDetailsTabFragment
            // reset the scroll position while the app bar is expanded
            val shouldReset = appBarState == AppBarStateChangeListener.State.EXPANDED
            // A scroll reset is requested only while EXPANDED; null, IDLE and COLLAPSED all pass
            // false.
            fragment.setResetScroll(shouldReset)
            return fragment
        }
    }
}
