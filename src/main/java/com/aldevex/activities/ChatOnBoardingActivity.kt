package com.aldevex.activities

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.chat.ChatService
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatParticipant
import com.aldevex.chat.on_boarding.models.OnBoardingAction
import com.aldevex.fragments.BaseDialogFragment
import com.aldevex.fragments.OnBoardingFragment
import com.aldevex.util.RuntimeConfigUtil
import com.aldevex.util.ViewLifecycleHelper
import app.brand.BrandConfig

/**
 * Hosts the chat on-boarding conversation that is opened in place of the login screen.
 */
class ChatOnBoardingActivity : BaseActivity(), BaseDialogFragment.HostCallbacks {

    companion object {

        /**
         * Builds the arguments for the on-boarding flow.
         */
        @JvmStatic
        fun buildArguments(
            nextAction: OnBoardingAction?,
            nextValue: String?,
            allowCancellation: Boolean
        ): Bundle {
            // The keys here must match the extras read in onCreate.
            val bundle = Bundle()
            bundle.putParcelable("nextAction", nextAction)
            bundle.putString("nextValue", nextValue)
            bundle.putBoolean(ARG_ALLOW_CANCELLATION, allowCancellation)
            return bundle
        }

        /**
         * Builds the arguments for opening the on-boarding screen.
         *
         * @param isNewUser `true` if this will launch the new user screen. Otherwise
         * this is just for opening the screen as a on-boarding
         */
        fun buildNewUserArguments(
            isNewUser: Boolean
        ): Bundle {
            val bundle = Bundle()
            // With "newUser" true, onCreate replaces any current participant with the on-boarding
            // one.
            bundle.putBoolean("newUser", isNewUser)
            return bundle
        }

        private const val ARG_ALLOW_CANCELLATION = "allowCancellation"
    }

    /* UI Components */
    // view lifecycle helper for tablets.
    private var viewLifecycleHelper: ViewLifecycleHelper? = null

    // container for action sheets
    private var actionSheetContainer: FrameLayout? = null

    /* Params */
    private var allowCancellation: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_on_boarding)

        // The helper exists only on tablets; onStart and onStop skip it when it is null.
        if (BaseApplication.isTablet) {
            // initialize the view lifecycle helper for tablets
            viewLifecycleHelper = ViewLifecycleHelper(this, findViewById(R.id.fragment_container))
        }

        // Set toolbar subtitle
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            val chatWithAgent = String.format(
                "%s %s",
                getString(R.string.with),
                RuntimeConfigUtil.getString(R.string.chat_on_boarding_user_name)
            )
            val charSequence = SpannableString(chatWithAgent)
            // Italic covers characters 0 to 4. This assumes the "with" string is at least four
            // characters long, or setSpan throws.
            charSequence.setSpan(StyleSpan(Typeface.ITALIC), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            setSupportActionBar(toolbar)
            // The subtitle is set after the toolbar is laid out, once setSupportActionBar has
            // taken effect.
            toolbar.post {
                updateActionBarSubtitle(
                    charSequence
                )
            }
        }

        // find the container for action sheets
        actionSheetContainer = findViewById(R.id.action_sheet_container)

        // check if a restoration is needed
        if (savedInstanceState == null) {
            // check for on boarding params
            var action: OnBoardingAction? = null
            // Both extras are optional; when absent, the fragment gets null.
            if (intent.hasExtra("nextAction")) {
                action = intent.getParcelableExtra("nextAction")
            }
            var nextFilterValue: String? = null
            if (intent.hasExtra("nextValue")) {
                nextFilterValue = intent.getStringExtra("nextValue")
            }

            // get other on boarding details
            allowCancellation = intent.getBooleanExtra(ARG_ALLOW_CANCELLATION, false)

            // use an on-boarding participant when there is none yet or for a new user
            val chatService = ChatService.getInstance()
            val isNewUser = if (intent.hasExtra("newUser")) intent.getBooleanExtra(
                "newUser",
                false
            ) else false
            // The on-boarding participant is only installed when there is none or the user is new,
            // so an existing participant survives.
            if (chatService.getCurrentParticipant() == null || isNewUser) {
                val participant = ChatParticipant(
                    "on-boarding",
                    ""
                )
                chatService.setCurrentParticipant(participant)
            }

            // get the on-boarding conversation
            val conversation: ChatConversation = ChatService.getInstance().onboardingConversation

            // create the fragment
            val fragment: Fragment = OnBoardingFragment.newInstance(conversation, false, action, nextFilterValue)

            // place the fragment in its container
            val transaction = supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, fragment, OnBoardingFragment.TAG)
            // The fragment is added only on first creation; after restoration the fragment manager
            // recreates it.
            transaction.commit()
        }
        // The status bar is tinted only on phones.
        if (!BaseApplication.isTablet) {
            // set status bar color
            val color = ContextCompat.getColor(
                this,
                R.color.primary_color_selected
            )
            applyStatusBarColor(color)
        }
    }

    public override fun onStart() {
        super.onStart()

        if (viewLifecycleHelper != null) {
            viewLifecycleHelper!!.start()
        }
    }

    public override fun onStop() {
        super.onStop()

        if (viewLifecycleHelper != null) {
            viewLifecycleHelper!!.stop()
        }
    }

    /**
     * With no on-boarding fragment, Back does nothing at all.
     */
    override fun onBackPressed() {
        val fragment: OnBoardingFragment? = supportFragmentManager
            .findFragmentByTag(
                OnBoardingFragment.TAG
            ) as OnBoardingFragment?
        if (fragment == null) {
            // The activity is neither finished nor backgrounded here.
            return
        }

        // pass the event to the fragment
        val handled: Boolean = fragment.onBackPressed()

        // The fragment gets first refusal; the activity acts only when it did not consume the
        // event.
        if (!handled) {
            // check for default action
            if (allowCancellation) {
                // set canceled result
                setResult(RESULT_CANCELED)
                // The activity can only be cancelled when the launcher allowed it; otherwise the
                // task goes to the background so on-boarding cannot be skipped.
                super.onBackPressed()
            } else {
                // move the app to the background instead of leaving the on boarding
                moveTaskToBack(true)
            }
        }
    }

    override fun onHostAttached() {
    }

    override fun onHostDetached() {
        // check for expanded action sheet
        val fragment = supportFragmentManager.findFragmentById(
            R.id.action_sheet_container
        )
        // The action sheet container is hidden only when no fragment remains in it.
        if (fragment == null || !fragment.isAdded) {
            // collapse the action sheet container
            if (actionSheetContainer != null) {
                actionSheetContainer!!.visibility = View.GONE
            }
        }
    }

    /**
     * This overrides the base logout-on-unverified behaviour, since this screen replaces login.
     */
    override fun observeSessionState() {
        // don't observe session state
    }

    /**
     * Updates the actionbar sub-title with the provided [subtitle]
     */
    private fun updateActionBarSubtitle(subtitle: CharSequence) {
        val actionBar: ActionBar?
        if (supportActionBar != null) {
            actionBar = supportActionBar

            // set title
            if (actionBar != null) {
                // The title is always set; the subtitle is added only when on-boarding is required
                // by the brand config.
                actionBar.setTitle(R.string.chat_title)
            }

            // set subtitle
            if (BrandConfig.getInstance().getBoolean(
                    "mraChatOnBoardingRequired"
                )
            ) {
                if (actionBar != null) {
                    actionBar.setSubtitle(subtitle)
                }
            }
        }
    }
}
