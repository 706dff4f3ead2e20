package com.aldevex.views

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.util.DrawableUtil
import com.aldevex.widgets.WebImage

import events.EventBus
import events.NavigationButtonEvent

import app.agent2.AgentBranding
import app.brand.BrandConfig

/**
 * A custom view to display the navigation menu icons
 */
class NavigationMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    
    /**
     * shouldTriggerEvent is used only when restoring state, as the flag passed on with the event.
     * shouldResetState travels with every NavigationButtonEvent.
     */
    enum class MenuButton(
        val shouldTriggerEvent: Boolean,
        val shouldResetState: Boolean
    ) {
        AgentPicture(false, false),
        Chat(false, false),
        HomeSpotter(false, false),
        ListingDetails(false, false),
        ListingDetailsHomeSpotter(false, false),
        Map(false, true),
        ActivityFeed(false, false),
        More(true, true),
        SavedConsumer(true, true),
        SavedMls(true, true)
    }
    
    private var selectedButton: MenuButton? = null

    /**
     * Unlike selectedButton, this is also set in updateButtonVisibility and
     * onRestoreInstanceState, and it is saved under its own key.
     */
    val lastViewForHomeSpotter: MenuButton? get() = lastSelectedButton

    private var mapButton: View? = null
    private var chatButton: View? = null
    private var feedButton: View? = null
    private var moreButton: View? = null
    private var homeSpotterButton: View? = null
    private var savedConsumerButton: View? = null
    private var savedMlsButton: View? = null
    private var agentContainer: View? = null
    private var agentName: android.widget.TextView? = null
    private var agentPicture: WebImage? = null

    private var lastSelectedButton: MenuButton? = null
    /**
     * While true, applySelection posts its event even when the button is already selected, so
     * listeners are told about the restored screen.
     */
    private var restoringState = false
    /**
     * Zero means nothing has been measured yet, so the next onMeasure does a full measure.
     */
    private var maxMeasuredHeight = 0

    companion object {
        private const val SHARED_PREFS_KEY_AGENTID = "agentId"
        private const val SHARED_PREFS_KEY_AGENTNAME = "agentName"
        private const val SHARED_PREFS_KEY_AGENTPHOTO = "agentPhoto"
    }

    init {
        initViews(context)
    }

    /**
     * Prepare all the views
     */
    private fun initViews(context: Context) {
        inflate(context, R.layout.view_navigation_menu, this)
        mapButton = findViewById(R.id.btn_nav_menu_map)
        chatButton = findViewById(R.id.btn_nav_chat)
        feedButton = findViewById(R.id.btn_nav_feed)
        moreButton = findViewById(R.id.btn_nav_menu_more)
        homeSpotterButton = findViewById(R.id.btn_nav_menu_homespotter)
        savedConsumerButton = findViewById(R.id.btn_nav_menu_saved_consumer)
        savedMlsButton = findViewById(R.id.btn_nav_menu_saved_mls)
        agentContainer = findViewById(R.id.agent_container)
        // The layout must contain these ids with these types; the casts throw otherwise.
        agentName = findViewById<View>(R.id.agent_name) as TextView
        agentPicture = findViewById<View>(R.id.agent_picture) as WebImage
        // Must run after the buttons are looked up, or every null-safe call below is skipped and
        // no listeners are set.
        updateButtonVisibility()
        bindAgentInfo()
    }

    /**
     * Marks the given button as selected and posts an event indicating that it was tapped, unless it was selected already.
     * @param v The button view to be marked as the current one, may be null.
     * @param shouldPostEvent Boolean passed on with the posted event.
     * @param landingOnHome Boolean choosing which of the two EventBus posting methods is used.
     */
    private fun applySelection(v: View?, buttonType: MenuButton, shouldPostEvent: Boolean, landingOnHome: Boolean) {
        // The alreadySelected check must run before the selection changes below, or it would
        // always be true.
        var selected = buttonType

        // The agent picture only posts its own event and never becomes the selected button.
        if (selected == MenuButton.AgentPicture) {
            postAgentPictureEvent()
            return
        }

        val isHomeSpotter = (selected == MenuButton.HomeSpotter)
        val isChat = (selected == MenuButton.Chat)
        val isFeed = (selected == MenuButton.ActivityFeed)

        // If the item to be selected is already selected, don't send an event after all.
        val alreadySelected = (selectedButton == selected)

        // HomeSpotter, chat and the activity feed leave the current selection unchanged.
        if (!isHomeSpotter && !isChat && !isFeed) {
            clearSelection()
            selectedButton = selected
            lastSelectedButton = selected
            v?.isSelected = true
        }

        // Tell anyone that's listening that the button was tapped; always while restoring state.
        if (!alreadySelected || restoringState) {
            val event = NavigationButtonEvent(selected, shouldPostEvent, selected.shouldResetState)
            if (landingOnHome) {
                // A sticky post reaches subscribers that register later, which restore uses while
                // screens are still being recreated.
                EventBus.postSticky(event)
            } else {
                EventBus.post(event)
            }
        }
    }

    private fun dispatchSelection(v: MenuButton, shouldPostEvent: Boolean, landingOnHome: Boolean){
        val view = getButtonView(v)

        // Types with no button view (for example AgentPicture) fall back to the map button view,
        // which applySelection marks as selected.
        applySelection(view ?: mapButton, v, shouldPostEvent, landingOnHome)
    }

    /**
     * Post the event that the User Agent Picture was tapped on
     */
    private fun postAgentPictureEvent() {
        EventBus.post(NavigationButtonEvent(MenuButton.AgentPicture, true, false))
    }

    /**
     * One of the menu buttons was clicked
     * @param v The view that received the click
     */
    private fun handleMenuClick(v: View){
        var buttonType: MenuButton

        when (v.id) {
            R.id.btn_nav_menu_homespotter -> buttonType = MenuButton.HomeSpotter
            R.id.btn_nav_menu_more -> buttonType = MenuButton.More
            R.id.btn_nav_menu_saved_consumer -> buttonType = MenuButton.SavedConsumer
            R.id.btn_nav_menu_saved_mls -> buttonType = MenuButton.SavedMls
            R.id.btn_nav_chat -> buttonType = MenuButton.Chat
            R.id.btn_nav_feed -> buttonType = MenuButton.ActivityFeed
            else -> buttonType = MenuButton.Map
        }

        applySelection(v, buttonType, true, false)
    }

    /**
     * Increase the top padding of the agent container by the offset given
     */
    fun addAgentContainerOffset(offset: Int) {
        // Looks the container up again instead of using the stored field; padding accumulates, so
        // each call adds on top of earlier offsets.
        val agentContainer = findViewById<View>(R.id.agent_container)
        if (agentContainer != null) {
            agentContainer.setPadding(
                agentContainer.paddingLeft,
                agentContainer.paddingTop + offset,
                agentContainer.paddingRight,
                agentContainer.paddingBottom
            )
        }
    }

    /**
     * Perform the required visibility updating and click listener binding for our contained buttons
     */
    fun updateButtonVisibility() {
        val isAgentDataRequired = BrandConfig.getInstance().getBoolean("mraAgentAccessOnly")
        val shouldShowChatBtn = BrandConfig.getInstance().getBoolean("mraEnableChat")

        // Make sure the correct menu buttons are visible based on config options
        mapButton?.visibility = VISIBLE
        mapButton?.setOnClickListener(this)
        // With agent-only access, the consumer saved button is hidden and gets no click listener.
        if (savedConsumerButton != null) {
            if (!isAgentDataRequired) {
                savedConsumerButton?.visibility = VISIBLE
                savedConsumerButton?.setOnClickListener(this)
            } else {
                savedConsumerButton?.visibility = GONE
            }
        }

        // Chat and feed are never hidden here, only shown, so their hidden state has to come from
        // the layout.
        if (chatButton != null && shouldShowChatBtn) {
            chatButton?.visibility = VISIBLE
            chatButton?.setOnClickListener(this)
        }

        val feedButton = feedButton
        if (feedButton != null && ActivityFeedViewModel.isEnabled()) {
            feedButton.visibility = VISIBLE
            feedButton.setOnClickListener(this)
        }

        homeSpotterButton?.visibility = VISIBLE
        homeSpotterButton?.setOnClickListener(this)
        moreButton?.visibility = VISIBLE
        moreButton?.setOnClickListener(this)

        // Runs only on first setup: Map becomes the default and its event is posted, since nothing
        // was selected before.
        if (selectedButton == null) {
            lastSelectedButton = MenuButton.Map
            selectMenuButton(MenuButton.Map)
            selectedButton = MenuButton.Map
        }
    }
    
    /**
     * Clear all selected states from each button
     */
    fun clearSelection() {
        mapButton?.isSelected = false
        feedButton?.isSelected= false
        chatButton?.isSelected = false
        homeSpotterButton?.isSelected = false
        // This repeats line 295 and has no further effect.
        feedButton?.isSelected = false
        moreButton?.isSelected = false
        savedConsumerButton?.isSelected = false
        savedMlsButton?.isSelected = false
    }

    /**
     * Display the agent info, if possible
     */
    fun bindAgentInfo() {
        // Reset so the next onMeasure fits the content again, whose height may change with the
        // agent info.
        maxMeasuredHeight = 0
        if (isInEditMode) {
            return
        }

        val prefs = BaseApplication.getSharedPreferences()
        // "0" is the stored default and means no agent, so a missing key hides the agent
        // container.
        val agentId = prefs.getString(SHARED_PREFS_KEY_AGENTID, "0")
        val isAgentDataRequired = BrandConfig.getInstance().getBoolean("mraAgentAccessOnly")
        // With agent-only access, an agent is shown only when the app is branded.
        var agentExists = !(isAgentDataRequired && !AgentBranding.isAppBranded())
        agentExists = agentExists && "0" != agentId
        val agentNameText = if (agentExists) prefs.getString(
            SHARED_PREFS_KEY_AGENTNAME,
            ""
        ) ?: "" else ""
        agentName?.text = agentNameText

        // Set the agent picture if it's present
        if (agentExists) {
            // Width is only known after layout, so the square sizing waits for it. The listener is
            // never removed, so it runs on every layout pass and a new one is added on each call.
            agentPicture?.viewTreeObserver?.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
                // Make the picture view square (height = width)
                val picture = agentPicture
                if (picture != null) {
                    val layoutParams = picture.layoutParams as ViewGroup.LayoutParams
                    // Uses the laid-out pixel width, since the width in the params may be a flag.
                    layoutParams.height = picture.width
                    picture.layoutParams = layoutParams
                }

                val agentImageUrl = prefs.getString(SHARED_PREFS_KEY_AGENTPHOTO, "")
                agentPicture?.loadImage(agentImageUrl)

                // agentExists is always true here because the listener is only added in that
                // branch.
                agentPicture?.setOnClickListener(if (agentExists) this@NavigationMenuView else null)
            })
        }

        // Only display the agent container if we have an agent
        agentContainer?.visibility = if (agentExists) VISIBLE else GONE
    }

    /**
     * Select the specified button type
     * @param v MenuButton to be selected
     */
    fun setSelectedButton(v: MenuButton) {
        // Unlike selectMenuButton, this only changes the highlight and posts no event. Types
        // without a view leave the selection unchanged.
        val view = getButtonView(v)
        if (view != null) {
            clearSelection()
            view.isSelected = true
            selectedButton = v
            lastSelectedButton = v
        }
    }

    /**
     * Finds the view of the given button type.
     * @param v MenuButton to be found.
     * @return View of the button, or null if there is none
     */
    private fun getButtonView(v: MenuButton?) = when(v) {
        MenuButton.Chat -> chatButton
        MenuButton.ActivityFeed -> feedButton
        // The listing-details variants share the HomeSpotter and map buttons with their base
        // types.
        MenuButton.HomeSpotter, MenuButton.ListingDetailsHomeSpotter -> homeSpotterButton
        MenuButton.Map, MenuButton.ListingDetails -> mapButton
        MenuButton.More -> moreButton
        MenuButton.SavedConsumer -> savedConsumerButton
        MenuButton.SavedMls -> savedMlsButton
        else -> null
    }

    /**
     * Programmatically select the designated [MenuButton]. Posts an event that indicates what was tapped (unless it's already selected).
     * @param buttonType [MenuButton] to be selected.
     * @param shouldPostEvent Boolean passed on with the posted event.
     */
    fun selectMenuButton(buttonType: MenuButton, shouldPostEvent: Boolean = true) {
        dispatchSelection(buttonType, shouldPostEvent, false)
    }


    /**
     * Reset the largest measured height so that the view is measured again
     */
    fun resetMeasuredHeight() {
        maxMeasuredHeight = 0
    }

    /**
     * Update the indicator for whether chat needs attention.
     *     @param needsAttention Boolean indicating whether the chat needs attention
     */
    fun setChatIndicator(needsAttention: Boolean) {
        val chatButton = chatButton
        // The indicator is drawn as the top compound drawable, so it needs a TextView; other views
        // are left as they are.
        if (chatButton is android.widget.TextView) {
            var normalIcon =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_nav_menu_chat_normal, null)
            var selectedIcon =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_nav_menu_chat_selected, null)
            if (needsAttention) {
                val indicatorColor = resources.getColor(R.color.indicator_color)
                normalIcon = DrawableUtil.addIndicator(
                    context,
                    DrawableUtil.drawableToBitmap(normalIcon),
                    indicatorColor,
                    DrawableUtil.Shape.DOT,
                    DrawableUtil.Alignment.TOP_RIGHT
                )
                selectedIcon = DrawableUtil.addIndicator(
                    context,
                    DrawableUtil.drawableToBitmap(selectedIcon),
                    indicatorColor,
                    DrawableUtil.Shape.DOT,
                    DrawableUtil.Alignment.TOP_RIGHT
                )
            }

            // Set up the selector drawable for the button/menu view
            val selector = StateListDrawable()
            // The order matters: StateListDrawable uses the first state that matches, so the empty
            // state set must come last as the fallback.
            selector.addState(intArrayOf(android.R.attr.state_pressed), selectedIcon)
            selector.addState(intArrayOf(android.R.attr.state_focused), selectedIcon)
            selector.addState(intArrayOf(android.R.attr.state_selected), selectedIcon)
            selector.addState(intArrayOf(), normalIcon)

            chatButton.setCompoundDrawablesWithIntrinsicBounds(null, selector, null, null)
        }
    }

    // OnClickListener
    override fun onClick(v: View) {
        when(v.id) {
            R.id.agent_picture -> postAgentPictureEvent()
            else -> handleMenuClick(v)
        }
    }

    /**
     * Keeps the largest height measured so far, so the nav menu doesn't shrink below it
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size from the spec is used as the requested height even with an UNSPECIFIED mode,
        // where it may be 0.
        val desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val desiredHeight = MeasureSpec.getSize(heightMeasureSpec)

        // Only do a wrap_content measure if we haven't successfully measured this view before,
        // or the new height is GREATER
        if ((desiredHeight > maxMeasuredHeight)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            maxMeasuredHeight = measuredHeight
        } else {
            // Children are not measured again on this path; they keep their last sizes.
            setMeasuredDimension(desiredWidth, maxMeasuredHeight)
        }
    }

    override fun onRestoreInstanceState(statep: Parcelable) {
        var state: Parcelable? = statep
        if (statep is Bundle) {
            // The state is read as our own bundle only when this key is set. Otherwise the bundle
            // is passed on to super unchanged.
            val restoredButton = statep.getSerializable("selectedButtonHomeSpotter") as MenuButton?
            lastSelectedButton = restoredButton
            if (restoredButton != null) {
                state = statep.getParcelable("instanceState")

                // Set this as we're restoring state so right behaviour
                restoringState = true

                val savedButton = statep.getSerializable("selectedButton") as MenuButton?
                if (savedButton != null && savedButton == MenuButton.HomeSpotter) {
                    // When HomeSpotter was selected, the last non-HomeSpotter button is restored
                    // with its own shouldTriggerEvent. Otherwise a missing saved button counts as
                    // true.
                    dispatchSelection(restoredButton, restoredButton.shouldTriggerEvent, true)
                } else {
                    dispatchSelection(restoredButton, savedButton == null || savedButton.shouldTriggerEvent, true)
                }

                // Cleared right after dispatch, so later taps go back to skipping events for a
                // button that is already selected.
                restoringState = false
            }
        }

        super.onRestoreInstanceState(state)
    }

    override fun onSaveInstanceState(): Parcelable? {
        return Bundle().apply {
            // Wraps super's state so onRestoreInstanceState can unwrap it under the same key.
            putParcelable("instanceState", super.onSaveInstanceState())
            putSerializable("selectedButton", selectedButton)
            putSerializable("selectedButtonHomeSpotter", lastSelectedButton)
        }
    }
}
