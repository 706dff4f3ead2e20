package com.aldevex.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.analytics.HsAnalytics
import com.aldevex.commute.CommuteTimeManager
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.WebFragment
import com.aldevex.security.AuthResult
import com.aldevex.security.SecurityManager
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.viewmodel.AppUsageStore
import com.aldevex.viewmodel.AskForReviewViewModel
import com.aldevex.viewmodel.NetworkLogViewModel
import app.agent2.AgentBranding
import agentinfo.AgentUpdater
import app.brand.BrandConfig
import events.EventBus
import events.OpenLinkEvent
import event.Event
import logging.Logger
import kotlin.math.min

/**
 * Base Activity class
 */
open class BaseActivity : AppCompatActivity() {

    companion object {

        private val TAG = BaseActivity::class.java.simpleName
    }

    /* state variables */
    private var started = false

    /** Whether the session state observer has been added for this instance */
    private var observingSessionState = false

    /** Allows free rotation even when BaseApplication does not detect a tablet */
    protected var forceLandscape = false

    /* UI components */
    private var alertDialog: AlertDialog? = null

    /* ViewModels */
    val askForReviewViewModel: AskForReviewViewModel by viewModels()

    val networkLogViewModel: NetworkLogViewModel by viewModels()

    protected val isStarted get() = started

    /**
     * Observe session state changes
     */
    protected open fun observeSessionState() {

        BaseApplication.app.apply {

            scheduleVerifyLogin()

            // observe search context state once per activity instance
            if(!observingSessionState) {
                observingSessionState = true
                searchContextState.observe(this@BaseActivity) { verified ->
                    logoutIfUnverified(verified)
                }
            }
        }
    }

    /**
     * Logs the user out when the account could not be verified
     *
     * @param verified `true` when the account could not be verified
     */
    private fun logoutIfUnverified(verified: Boolean?) {
        // Only an explicit true triggers logout; null and false leave the session alone. The
        // KDoc's meaning of true is the reverse of the parameter name, so go by the check.
        if(verified == true) {
            // cancel pending login verification
            BaseApplication.app.cancelVerifyLogin()

            // alert the user
            Toast.makeText(
                this,
                "You've been logged out because we were unable to verify your account.",
                Toast.LENGTH_LONG
            ).show()

            // log the user out
            logout()
        }
    }

    /**
     * Closes the navigation drawer if it is present.
     */
    protected fun closeDrawer() {
        findViewById<DrawerLayout>(R.id.drawer_layout)?.let { drawerLayout ->
            drawerLayout.closeDrawers()
        }
    }

    /**
     * Update the orientation of this activity
     */
    private fun updateOrientation() {

        // Prevent an orientation change when the activity
        // parent has a translucent background
        val typedValue = TypedValue()
        // Orientation is only forced when the theme is not translucent; a missing attribute counts
        // as not translucent. Forcing orientation on a translucent activity would also rotate the
        // activity beneath it.
        if(!theme.resolveAttribute(android.R.attr.windowIsTranslucent, typedValue, true) ||
                typedValue.data == 0) {

            // set the orientation
            requestedOrientation = if(BaseApplication.isTablet || forceLandscape) {
                // Tablets and forceLandscape subclasses may rotate freely; everything else is
                // locked to portrait.
                ActivityInfo.SCREEN_ORIENTATION_USER
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Update the status bar color to a darker version of the color passed in
     *
     * @param color The color with which to set the status bar.
     */
    protected fun applyStatusBarColor(color: Int) {
        // Each channel is scaled to 60%, so pure 200 becomes 120. The min with 255 can never bind,
        // since a channel is at most 255 and the factor is below 1.
        val red = min(255f, Color.red(color) * 0.6f).toInt()
        val green = min(255f, Color.green(color) * 0.6f).toInt()
        val blue = min(255f, Color.blue(color) * 0.6f).toInt()
        // Alpha is forced opaque whatever the alpha of the input color.
        window.statusBarColor = Color.argb(255, red, green, blue)
        // Clear the translucent status flag, if applicable
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    /**
     * Observe requests to ask for an app review
     */
    protected open fun observeReviewRequests() {
        askForReviewViewModel.askForReview.observe(
            this,
            { askForReviewEvent ->
                requestAppReview(askForReviewEvent)
            }
        )
    }

    /**
     * On an explicit request, show the app review prompt to the user
     * from the [event]
     */
    private fun requestAppReview(event: Event<Boolean>) {
        // getContent is called unconditionally; the prompt runs only when the event carries true.
        if(event.getContent() == true) {
            // record the prompt usage
            AppUsageStore.recordReviewPrompt()

            // make the library call
            val manager = ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { request ->
                showReviewPrompt(manager, request)
            }
        }
    }

    /**
     * Builds and shows the review prompt to the user
     */
    private fun showReviewPrompt(manager: ReviewManager, request: Task<ReviewInfo>) {
        // The dialog is skipped when the review-info request failed or the activity is finishing,
        // since showing a dialog on a finishing activity would fail.
        if (request.isSuccessful && !isFinishing) {
            val reviewInfo: ReviewInfo = request.result

            // A failure to build or show the dialog is logged rather than thrown, so a review
            // prompt can never crash the screen.
            try {
                // build and show the dialog prompt
                androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(R.string.ask_for_review_dialog_title)
                    .setMessage(R.string.ask_for_review_dialog_message)
                    .setPositiveButton(R.string.ask_for_review_dialog_positive_text) { dialog, which ->
                        launchReviewFlow(manager, reviewInfo, dialog, which)
                    }
                    .setNeutralButton(R.string.ask_for_review_dialog_neutral_text) { dialog, which ->
                        onNeutralReviewChoice(dialog, which)
                    }
                    .setNegativeButton(R.string.ask_for_review_dialog_negative_text) { dialog, which ->
                        onNegativeReviewChoice(dialog, which)
                    }
                    .show()
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    /**
     * Called when the user selects the 'Rate App' option in the prompt
     * to launch the review flow
     */
    private fun launchReviewFlow(
        manager: ReviewManager,
        reviewInfo: ReviewInfo,
        dialog: DialogInterface,
        which: Int
    ) {
        // Notify the view-model that the user has seen the prompt, launch the review flow
        askForReviewViewModel.promptShown.storeValue(true)
        // The flow is launched only after the user picks the positive option, so the library flow
        // follows an explicit choice.
        val flow = manager.launchReviewFlow(this, reviewInfo)
        flow.addOnCompleteListener { result -> onReviewFlowFinished(result) }

        // Eventing for the Rate App option
        HsAnalytics.trackSimpleEvent(
            "menu",
            "rate our app"
        )
    }

    /**
     * Called when the app review flow has finished with a [result]
     */
    private fun onReviewFlowFinished(result: Task<*>) {
        // nothing to do once the flow has finished
    }

    /**
     * Called when the user selects a neutral option in the review dialog
     *
     * @param dialog The dialog instance
     * @param which The option that was selected
     */
    private fun onNeutralReviewChoice(dialog: DialogInterface, which: Int) {
        // the user has not made a selection, do not mark the prompt as shown
        askForReviewViewModel.promptShown.storeValue(false)
    }

    /**
     * Called when the user selects a negative option in the review dialog
     *
     * @param dialog The dialog instance
     * @param which The option that was selected
     */
    private fun onNegativeReviewChoice(dialog: DialogInterface, which: Int) {
        // mark the prompt as shown
        askForReviewViewModel.promptShown.storeValue(true)
    }

    /**
     * Updates the agent information from the remote service.
     */
    private fun updateAgentInfo() {

        // check if we are due for an auto update
        if(AgentBranding.isAgentUpdateDue()) {

            // get the current agent id
            val agentId = BaseApplication.sharedPrefsValue.getString(
                "agentId",
                null
            )

            // The id may be null here; it is logged before the check.
            Logger.log("Attempting to update agent information for agent id: $agentId")

            // update the agent info if we have an agent
            if(agentId != null && "0" != agentId) {
                // A null id or "0" means there is no agent, so no update is sent.
                AgentUpdater.updateAgent(agentId, true)
            }
        } else {
            Logger.log("No agent update needed yet. Too soon after last check")
        }
    }

    /**
     * Show an error dialog in context of this activity with the error title and
     * a specified [message]. If [finishOnDismiss] is true the activity will call
     * finish on OK click.
     */
    protected fun showError(
        message: String,
        finishOnDismiss: Boolean
    ) {
        val title = getString(R.string.error)
        showAlert(title, message, finishOnDismiss)
    }

    /**
     * Show an alert dialog with a specified
     * [title] and [message]. If [finishOnDismiss] is true, the activity will call
     * finish on OK click.
     */
    protected fun showAlert(
        title: String,
        message: String,
        finishOnDismiss: Boolean
    ) {
        // make sure we are in a started state
        if(started) {
            // The dialog is only built while started, between onStart and onStop.
            val builder =
                AlertDialog.Builder(this, R.style.Theme_AlertDialog).apply {
                    setTitle(title)
                        .setMessage(message)
                        .setNeutralButton(getString(R.string.ok)) { _, _ ->
                            if (finishOnDismiss) {
                                finish()
                            }
                        }
                }

            // dismiss the current alert dialog if one is already being shown
            if (alertDialog != null && alertDialog?.isShowing == true) {
                // Only one alert is kept; an alert that is showing is dismissed before alertDialog
                // is replaced, so no reference to it is lost.
                dismissAlertDialog()
            }

            alertDialog = builder.create()
            alertDialog?.show()
        }

    }

    /**
     * Dismisses the alert dialog if one is showing
     */
    protected open fun dismissAlertDialog() {
        alertDialog?.dismiss()
    }

    /**
     * Prompts the user for authentication details.
     */
    protected fun requestAuthentication(callback: AuthResult) {

        // show the prompt
        MlsAuthenticationUtil.showAuthenticationPrompt(this, supportFragmentManager, callback)
    }

    /**
     * Called when the user would like to logout. Subclasses may override this
     * to add custom behavior.
     */
    protected open fun logout() {

        // remove commutes
        CommuteTimeManager.getInstance().removeAllCommuteTimes()

        // logout
        SecurityManager.getInstance().logout()

        // navigate to the login screen
        navigateToLogin()
    }

    /**
     * Displays the login activity.
     */
    protected fun navigateToLogin() {
        // The public entry point never marks the trial as expired.
        navigateToLogin(false)
    }

    /**
     * Displays the login activity.
     */
    private fun navigateToLogin(expiredTrial: Boolean) {

        // Open chat on boarding if the field is enabled. If not, open the normal login screen.
        val cls: Class<*> = if (BrandConfig.getInstance().getBoolean("mraEnableChat")) {
            ChatOnBoardingActivity::class.java
        } else {
            AgentLoginActivity::class.java
        }
        val intent = Intent(this, cls)

        // pass the expired trial flag
        intent.putExtra("expiredTrial", expiredTrial)
        // CLEAR_TASK together with NEW_TASK-style clearing removes this activity's task, so Back
        // from the login screen cannot return to signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // Request code 1 is used for the login result.
        startActivityForResult(intent, 1)
    }

    /**
     * Opens a URL in the [WebFragment]
     */
    open fun openUrl(url: String, mode: Int) {

        // create a new WebFragment and display it
        val webFragment = WebFragment.newInstanceWithTitle(url, mode, "web")
        FragmentUtils.showFragment(supportFragmentManager, webFragment)

        // close the drawer
        closeDrawer()
    }

    /* lifecycle callbacks*/

    override fun onCreate(savedInstanceState: Bundle?) {

        // make sure our tablet status is up to date
        BaseApplication.setTabletFromActivity(this)

        // update the orientation
        updateOrientation()

        // check if crash reporting is enabled
        if(BaseApplication.isCrashReportingEnabled) {
            // The crash-report user is set before super.onCreate, so crashes during creation
            // already carry it. A missing username becomes the empty string.
            val firebaseCrashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
            val username = BaseApplication.sharedPrefsValue.getString(
                "username",
                ""
            )
            firebaseCrashlytics.setUserId(username ?: "")
        }
        // Orientation and tablet state are set before super.onCreate, so the first layout already
        // uses them.
        super.onCreate(savedInstanceState)
        observeReviewRequests()
    }

    /**
     * Events are only delivered between onResume and onPause, the span of registration.
     */
    fun onEvent(openLinkEvent: OpenLinkEvent) {
        val url = openLinkEvent.url
        val mode = openLinkEvent.mode
        openUrl(url, mode)
    }

    override fun onPause() {
        super.onPause()
        // Any open alert is dismissed on pause, so a dialog never outlives the visible window.
        EventBus.unregister(this)

        dismissAlertDialog()
    }

    override fun onResume() {
        super.onResume()
        EventBus.register(this)
    }

    override fun onStart() {
        super.onStart()

        // start the session
        BaseApplication.trackSessionStart(
            applicationContext,
            true
        )

        // mark as started
        started = true
        // Session observation and the agent update run on every start, not only on first creation.
        observeSessionState()
        updateAgentInfo()
    }

    override fun onStop() {

        // end the session
        BaseApplication.trackSessionStart(
            applicationContext,
            false
        )
        // started is cleared after super.onStop, so alerts requested during the stop still show.
        super.onStop()

        started = false
    }
}
