/*
 * Runs the launch screen that decides whether the app goes to the main activity or the chat
 * onboarding screen. On create it may pass an Intercom push a back stack built on the main
 * activity class, enables the boot receiver, asks for notification and location permissions and
 * themes the splash views from BrandConfig. If a device ID is already stored it launches the main
 * activity at once; otherwise it creates and saves one, then waits for startup events. Events are
 * handled only while the activity is resumed and registered with EventBus, and each handled sticky
 * event is removed. Permission callbacks lead back into checkPermissionsThenStart, and every path
 * through launchMainActivity finishes this activity.
 */
package com.aldevex.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.TaskStackBuilder
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.aldevex.BaseApplication
import com.aldevex.BootReceiver
import com.aldevex.R
import com.aldevex.StartupService
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.maps.MapProvider
import com.aldevex.util.DeepLinkUtils
import com.aldevex.util.PermissionHelper
import com.aldevex.util.LocationHelper
import events.EventBus
import events.ErrorEvent
import events.StartupEvent
import events.StartupStatusEvent
import io.intercom.android.sdk.Intercom
import app.brand.BrandConfig
import logging.Logger
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

/**
 * Initial application splash screen and startup handler.
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity() {

    /**
     * Set in onCreate and null-checked at each use; when it is null, the Intercom handling and all
     * splash theming are skipped.
     */
    private var remoteConfig: BrandConfig? = null
    /**
     * Registered in a property initializer, so it exists before the activity is started, as the
     * Activity Result API requires; each result goes to onNotificationPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(RequestPermission()){
        isGranted -> onNotificationPermissionResult(isGranted)
    }

    @SuppressLint("RestrictedApi")
    private fun checkPermissionsThenStart(){
            // The startup service starts only once location is granted; otherwise the prompt's
            // answer comes back through onRequestPermissionsResult with request code 0.
            if (LocationHelper(this).hasLocationPermission(this)) {
                startStartupService()
            } else {
                requestLocationPermission() //request if no permission is there
            }
    }

    override fun observeSessionState(){
        // Override this function to do nothing
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        remoteConfig = BrandConfig.getInstance()

        // Gives Intercom a task stack of the main activity class and its declared parents, so a
        // push opened from here lands on top of that stack; a missing class is only printed and
        // the splash carries on.
        if (remoteConfig != null && remoteConfig!!.getBoolean("mraEnableIntercomSupport")) {
            val activityFeedActivity: Class<*>
            try {
                activityFeedActivity = MapProvider.getMainActivityClass()
                val pendingIntent = TaskStackBuilder.create(this)
                val pendingIntentParentTaskStack = Intent(this, activityFeedActivity)
                pendingIntent.addParentStack(activityFeedActivity)
                pendingIntent.addNextIntentWithParentStack(pendingIntentParentTaskStack)
                Intercom.client().handlePushMessage(pendingIntent)
            } catch (e2: ClassNotFoundException) {
                e2.printStackTrace()
            }
        }
        setContentView(R.layout.activity_splash)

        // Enable boot receiver
        val receiver = ComponentName(this, BootReceiver::class.java)
        // DONT_KILL_APP changes the component state without stopping the running process; this
        // runs on every launch.
        packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )


        val api = Build.VERSION.SDK_INT
        // API level 33 is where POST_NOTIFICATIONS became a runtime permission, which
        // requestNotificationPermission's RequiresApi annotation also demands.
        if (api >= 33) {
            requestNotificationPermission()
        }

        // This runs before the filesDir check below, so the service can already be started even
        // when that check returns early.
        checkPermissionsThenStart()
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        if (progressBar != null){
            val progressDrawable = progressBar.indeterminateDrawable
            progressDrawable?.setColorFilter(ContextCompat.getColor(this, R.color.splash_progress_color), PorterDuff.Mode.SRC_IN)
        }

        // Sticky events are cleared only on a fresh launch; after a recreation they are left for
        // the handlers below.
        if (savedInstanceState == null)
        {
            EventBus.clearStickyEvents()
        }

        // Make sure we can access our data directory
        if (filesDir == null) {
            val fsErrStr = getString(R.string.unable_to_access_fs)
            // Returns before theming, the device ID logic and deep link handling.
            showError(fsErrStr, true)
            return
        }

        applySplashTheme()

        val sharedPrefs: SharedPreferences = BaseApplication.getSharedPrefs()

        // A stored ID marks a returning launch: missing permissions are asked for again and the
        // main activity starts right away, which also finishes this activity. A first launch only
        // creates the ID and waits for startup events.
        if (sharedPrefs.getString("deviceId", "") != "") {
            if (!PermissionHelper.hasPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) || !PermissionHelper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
            {
                requestLocationPermission()
            }
            if (api >= 33) {
                requestNotificationPermission()
            }
            launchMainActivity()

        }else{
            ensureDeviceId()
        }

        // Runs after the launch decision, even when launchMainActivity has already finished this
        // activity.
        if (intent != null){
            handleDeepLink(intent.data)
        }
    }

   private fun handleDeepLink(uri: Uri?) {
        uri?.let {
           // Links that contain "intercom_sdk" are left alone; every other link goes to
           // DeepLinkUtils.
           if(!it.toString().contains("intercom_sdk")){
               DeepLinkUtils
               .handleDeepLink(uri, true)
           }

        }
    }
    /**
     * Called only when the onboarding screen returns RESULT_OK, just before the main activity
     * starts.
     */
    private fun clearAgentPreferences() {
        val editor: SharedPreferences.Editor = BaseApplication.getSharedPrefs().edit()
        editor.remove("agentMessageId")
        editor.remove("tempAgentId")
        editor.apply()
    }


    ///<summary>
    /// EventBus listener for ErrorEvent.
    ///</summary>
    fun onEventMainThread(evt: ErrorEvent) {
        // Only code 6 shows a dialog, with Retry starting the service in the foreground and Exit
        // finishing the activity; every error event is removed, whatever its code.
        if (evt.code() == 6) {
            val errDlg = ErrorEvent.createDialog(this, evt)
            errDlg.setNegativeButton("Retry") { di, i -> onRetryClicked(di, i) }
            errDlg.setPositiveButton("Exit") { di, i -> onExitClicked(di, i) }
            errDlg.show()
        }
        EventBus.removeStickyEvent(evt)
    }

    ///<summary>
    /// EventBus listener for StartupEvent.
    ///</summary>
    fun onEventMainThread(evt: StartupEvent) {
        showStartupEvent(evt)
        EventBus.removeStickyEvent(evt)
    }

    ///<summary>
    /// EventBus listener for StartupStatusEvent.
    ///</summary>
    fun onEventMainThread(evt: StartupStatusEvent) {
        Logger.info("StartupStatusEvent: %s", evt.status())
        // Statuses 0 and 2 both launch the main activity and 1 opens onboarding; any other value
        // is only logged before the event is removed.
        when (evt.status()) {
            0 -> launchMainActivity()
            2 -> launchMainActivity()
            1 -> showChatOnboarding()
        }
        EventBus.removeStickyEvent(evt)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so the onEventMainThread handlers run only
        // while the activity is in the foreground.
        EventBus.unregister(this)

    }

    override fun onResume() {
        super.onResume()
        EventBus.register(this)
    }

    ///<summary>
    /// Applies dynamic theming.
    ///</summary>
    private fun applySplashTheme() {
        // Each view gets its own try block, so a NoSuchFieldError while theming one view does not
        // skip the others.
        try {
            val splashBg = findViewById<View>(R.id.splash_background)
            if (remoteConfig != null) {
                val splashBgRes =
                    remoteConfig!!.getThemeInt("mraSplashBackground")
                if (splashBg != null) {
                    // A resource ID of 0 means no resource and leaves the layout's own drawable.
                    // An ImageView gets the drawable as its image; any other view gets it as its
                    // background.
                    if (splashBgRes != 0) {
                        if (splashBg is ImageView) {
                            splashBg.setImageResource(splashBgRes)
                        } else {
                            splashBg.setBackgroundResource(splashBgRes)
                        }
                    }
                    // This comes after the resource step, so on a non-ImageView the color replaces
                    // the background resource just set; on an ImageView the image stays and the
                    // color goes behind it.
                    if (remoteConfig!!.hasKey("mraSplashBackgroundColor")) {
                        val color =
                            remoteConfig!!.parseColor("mraSplashBackgroundColor")
                        splashBg.setBackgroundColor(color)
                    }
                }
            }
        }
        catch (ncdf: NoSuchFieldError) {
            Logger.logError(ncdf)
        }

        try {
            val splashLogo = findViewById<ImageView>(R.id.splash_logo)
            if (remoteConfig != null) {
                val splashLogoRes =
                    remoteConfig!!.getThemeInt("mraSplashLogo")
                if (splashLogo != null) {
                    if (splashLogoRes != 0) {
                        splashLogo.setImageResource(splashLogoRes)
                    }
                    if (remoteConfig!!.hasKey("mraSplashLogoBackground")) {
                        val color =
                            remoteConfig!!.parseColor("mraSplashLogoBackground")
                        splashLogo.setBackgroundColor(color)
                    }
                }
            }
        }
        catch (ncdf: NoSuchFieldError) {
            Logger.logError(ncdf)
        }

        try {
            val splashLogoLow = findViewById<ImageView>(R.id.splash_logo_low)
            if (remoteConfig != null) {
                val splashLogoLowRes =
                    remoteConfig!!.getThemeInt("mraSplashLogoLow")
                if (splashLogoLow != null) {
                    if (splashLogoLowRes != 0) {
                        splashLogoLow.setImageResource(splashLogoLowRes)
                    }
                    // The low logo reads the same background color key as the main logo, so both
                    // always match.
                    if (remoteConfig!!.hasKey("mraSplashLogoBackground")) {
                        val color =
                            remoteConfig!!.parseColor("mraSplashLogoBackground")
                        splashLogoLow.setBackgroundColor(color)
                    }
                }
            }
        }
        catch (ncdf: NoSuchFieldError) {
            Logger.logError(ncdf)
        }

        try {
            val progressText = findViewById<TextView>(R.id.progress_text)
            if (remoteConfig != null) {
                // The configured int is used directly as the text color whenever a config exists;
                // a missing view is skipped through the safe call.
                val progressTextColor = remoteConfig!!.getIntValue("progressTextColor")
                progressText?.setTextColor(progressTextColor)
            }
        }
        catch (ncdf: NoSuchFieldError) {
            Logger.logError(ncdf)
        }

        val poweredBy = findViewById<ImageView>(R.id.powered_by)
        if (remoteConfig != null) {
            if (poweredBy != null) {
                if (remoteConfig!!.getBoolean("mraHidePowerByHS")) {
                    // INVISIBLE keeps the view's space in the layout, so the other splash elements
                    // do not move.
                    poweredBy.visibility = View.INVISIBLE
                }
            }
        }
    }

    ///<summary>
    /// Shows a startup event.
    ///</summary>
    ///<param name="evt">The StartupEvent object.</param>
    private fun showStartupEvent(evt: StartupEvent) {
        val startup: StartupEvent.Startup? = evt.startup()
        // No startup message means the service is started with the message marked as seen, and no
        // dialog appears.
        if (startup == null) {
            StartupService.startServiceWithMessageSeen(this, true)
        } else {
            val title = startup.title()
            val message = startup.message()
            val button1 = startup.positiveButton()
            val url = startup.url()
            val button2 = startup.negativeButton()
            val dlgStartupMsg = AlertDialog.Builder(this)

            // If a title supplied, use it, else do nothing, empty titles suppressed
            if (!TextUtils.isEmpty(title)) {
                dlgStartupMsg.setTitle(title)
            }

            // If a message is supplied, use it, else blank, no message
            if (!TextUtils.isEmpty(message)) {
                // Specially handle html!
                val lcMessage = message.lowercase(Locale.getDefault())
                // The check is case-insensitive, so "<HTML>" also selects the WebView; the
                // original message, not the lowercased copy, is loaded.
                if (lcMessage.contains("<html>")) {
                    // HTML, so build a WebView to host it
                    val wv = WebView(this)
                    wv.loadData(message, "text/html", "utf-8")
                    dlgStartupMsg.setView(wv)
                } else {
                    // Just plain old message
                    dlgStartupMsg.setMessage(message)
                }
            }

            // Set up the button strings, if supplied
            if (!TextUtils.isEmpty(button1)) {
                // Each button and the cancel listener call showStartupEvent again with the same
                // event, which reads evt.startup() again: a null result then starts the service,
                // and anything else rebuilds the dialog.
                dlgStartupMsg.setPositiveButton(button1) { di, i ->
                    onStartupDialogPositive(
                        url,
                        evt,
                        di,
                        i
                    )
                }
            }
            // Back and outside taps can dismiss the dialog only when a negative button exists;
            // without one, the dialog can be closed only through the positive button, if that was
            // supplied.
            if (!TextUtils.isEmpty(button2)) {
                dlgStartupMsg.setNegativeButton(button2) { di, i ->
                    onStartupDialogNegative(
                        evt,
                        di,
                        i
                    )
                }
                dlgStartupMsg.setOnCancelListener { dialog ->
                    onStartupDialogCancel(
                        evt,
                        dialog
                    )
                }
            } else {
                // Cancelling is not allowed, don't show the negative button
                dlgStartupMsg.setCancelable(false)
            }
            dlgStartupMsg.show()
        }
    }

    ///<summary>
    /// When a startup dialog is cancelled, treat it like the negative button was clicked.
    ///</summary>
    ///<param name="evt">The StartupEvent object.</param>
    ///<param name="dialog">The IDialogInterface object.</param>
    private fun onStartupDialogCancel(evt: StartupEvent, dialog: DialogInterface) {
        showStartupEvent(evt)
    }

    ///<summary>
    /// When a startup dialog's positive button is clicked:
    ///	1. Fire the startup URL if supplied
    ///	2. Treat it like the negative button was clicked
    ///</summary>
    ///<param name="url">URL</param>
    ///<param name="evt">The StartupEvent object.</param>
    ///<param name="dialog">The IDialogInterface object.</param>
    ///<param name="which">An int that indicates which button was clicked.</param>
    private fun onStartupDialogPositive(
        url: String?,
        evt: StartupEvent,
        dialog: DialogInterface,
        which: Int
    ) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // Opens the URL with whatever app handles ACTION_VIEW; if none exists, a warning
                // is logged and the event is still processed again below.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                Logger.warn(e, "Could not start activity to show startup URL")
            }
        }
        showStartupEvent(evt)
    }

    ///<summary>
    /// When a startup dialog's negative button is clicked, handle the startup event again.
    ///</summary>
    ///<param name="evt">The StartupEvent object.</param>
    ///<param name="dialog">The IDialogInterface object.</param>
    ///<param name="which">An int that indicates which button was clicked.</param>
    private fun onStartupDialogNegative(evt: StartupEvent, dialog: DialogInterface, which: Int) {
        showStartupEvent(evt)
    }

    ///<summary>
    /// Retry button for startup service error clicked.
    ///</summary>
    ///<param name="dialog">The IDialogInterface object.</param>
    ///<param name="which">An int that indicates which button was clicked.</param>
    private fun onRetryClicked(dialog: DialogInterface, which: Int) {
        // Retry uses the foreground start, unlike the startService call on the normal startup
        // path.
        startForegroundStartupService()
    }

    ///<summary>
    /// Exit button for startup service error clicked.
    ///</summary>
    ///<param name="dialog">The IDialogInterface object.</param>
    ///<param name="which">An int that indicates which button was clicked.</param>
    private fun onExitClicked(dialog: DialogInterface, which: Int) {
        finish()
    }

    ///<summary>
    /// Starts the startup service in the foreground.
    ///</summary>
    private fun startForegroundStartupService() {
        startForegroundService(Intent(this, StartupService::class.java))
    }

    private fun startStartupService() {
        //Start service
        startService(Intent(this, StartupService::class.java))
    }

    /**
     * Request code 0 links this prompt to onRequestPermissionsResult; fine location is listed
     * first, so its grant lands at index 0 and coarse location at index 1.
     */
    @SuppressLint("RestrictedApi")
    private fun requestLocationPermission() {
        // This will prompt the user for permission
            PermissionHelper
            .requestPermissions(
                this, getString(R.string.permission_app_requires_location),
                0,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
    }


    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    fun requestNotificationPermission(){
        // If notification permission is already granted, there is nothing to ask: onCreate goes on
        // to the location check and start flow once.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
        }else if(shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)){
            // When the system advises showing a rationale, no prompt is launched; only the
            // preference flag is saved.
            val sharedPrefs:SharedPreferences = BaseApplication.getSharedPrefs()
            val editor = sharedPrefs.edit()
            editor.putBoolean("notification_permission_do_not_ask_again", true)
            editor.apply()
        } else {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun onNotificationPermissionResult(isGranted: Boolean){
        // A denied result opens the system notification settings for this package and then
        // repeats the location and start flow.
        if(!isGranted){
            // The action and extra strings are the platform's app notification settings action and
            // package extra. A granted result does nothing here.
            val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("android.provider.extra.APP_PACKAGE",BaseApplication.getContext().packageName)
            startActivity(intent)
            checkPermissionsThenStart()
        }
    }


    /**
     * Gets a valid device ID.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    private fun ensureDeviceId() {
        // Try to get a device ID.
        try {
            val sharedPrefs: SharedPreferences = BaseApplication.getSharedPrefs()
            val editor = sharedPrefs.edit()
            // The ID comes from one of three sources, tried in order: the stored value, the
            // telephony device ID when READ_PHONE_STATE is granted, and a random UUID. For
            // example, if both the stored value and the telephony value are empty, a UUID such as
            // "3F2A…" in upper case is saved.
            var androidId = sharedPrefs.getString("deviceId", "")

            if (!isNotAllZeros(androidId)) {
                try {
                    val tMgr =
                        getSystemService(TELEPHONY_SERVICE) as TelephonyManager
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_PHONE_STATE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        androidId = tMgr.deviceId
                    } else {
                        Logger.info("No permission to get device ID")
                    }
                } catch (e: Exception) {
                    // Any exception from TelephonyManager is logged, and the UUID step below still
                    // runs.
                    Logger.error(e, "Unable to determine device ID from TelephonyManager")
                }
            }

            if (!isNotAllZeros(androidId)) {
                val uniqueId = UUID.randomUUID()
                androidId = uniqueId.toString().uppercase(Locale.getDefault())
            }

            editor.putString("deviceId", androidId)
            editor.apply()

            // apply() updates the in-memory preferences right away, so refreshHeaders sees the new
            // deviceId even before it is written to disk.
            BrandConfig.getInstance().refreshHeaders(sharedPrefs)

        } catch (ex: Exception) {
            // An exception anywhere in the ID steps is logged here, and the ID may then stay
            // unsaved.
            Logger.warn(ex, "Unable to get application version")
        }
    }


    /*
     * On retrieval of permissions, check for ones we care about.
     * Start the map activity, the startup service, and start obtaining location updates.
     */
    @SuppressLint("RestrictedApi")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            0 ->                 // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                   checkPermissionsThenStart()
                    launchMainActivity()
                    startStartupService()
                } else {
                    launchMainActivity()
                }

        }
    }

    private fun launchMainActivity() {
        try {
            // finish() below runs even when the main activity class cannot be found, so the splash
            // never stays open after this call.
            startMainActivity()
        } catch (e: ClassNotFoundException) {
            Logger.warn(e, "Could not find main activity class")
        }

        // Finished
        this.finish()
    }

    ///<summary>
    /// Starts the main UI activity.
    ///</summary>
    @Throws(ClassNotFoundException::class)
    private fun startMainActivity() {
        // Guards against a second launch: if onCreate has already launched the main activity and
        // finished this one, a later status event returns here without starting it again.
        if (this.isFinishing) return

        val mainActivity = MapProvider.getMainActivityIntent(this)
        if (getIntent() != null){
            val target = getIntent().getStringExtra("target")
            // Launch extras are copied only when "target" is a known notification type, so other
            // launch extras never reach the main activity.
            if (target!=null && ActivityFeedNotificationUtil.NotificationTypes.notificationTypes.contains(target)){
                mainActivity.putExtras(getIntent())
            }
        }
        startActivity(mainActivity)
        // The analytics timers are scheduled only after startActivity has been called, so a
        // guarded early return schedules nothing.
        schedulePostOnboardingAnalytics()
    }

    private fun showChatOnboarding() {
        val onBoarding = Intent(this, ChatOnBoardingActivity::class.java)
        onBoarding.putExtras(ChatOnBoardingActivity.buildNewUserArguments(true))
        // Request code 99 is matched in onActivityResult.
        startActivityForResult(onBoarding, 99)
    }


    /**
     * Tracks analytics events 15, 30 and 60 seconds after onboarding completes.
     */
    private fun schedulePostOnboardingAnalytics() {
        // A Handler built with no arguments uses the looper of the calling thread, here the main
        // thread, and the posted tasks still run after this activity has finished.
        val handler = Handler()
        handler.postDelayed({
            trackOnboarding15s()
        }, 15000)

        handler.postDelayed({
            trackOnboarding30s()
        }, 30000)

        handler.postDelayed({
            trackOnboarding60s()
        }, 60000)
    }

    private fun trackOnboarding15s(){
        HsAnalytics.trackSegmentEvent(AnalyticsEvent.ofName("app post-onboarding complete 15 seconds"))
    }

    private fun trackOnboarding30s(){
        HsAnalytics.trackSegmentEvent(AnalyticsEvent.ofName("app post-onboarding complete 30 seconds"))
    }

    private fun trackOnboarding60s(){
        HsAnalytics.trackSegmentEvent(AnalyticsEvent.ofName("app post-onboarding complete 60 seconds"))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only RESULT_OK from onboarding clears the agent keys and opens the main activity; any
        // other result just finishes, with no main activity started.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                clearAgentPreferences()
                launchMainActivity()
            } else {
                finish()
            }
        }
    }

    companion object{

        private val TAG: String = SplashActivity::class.java.simpleName

        /**
         * Checks the validity of a device ID.
         */
        private fun isNotAllZeros(deviceId: String?): Boolean {
            // Returns false for null, an empty string or any string made only of '0' characters,
            // since "^0*$" matches all of these. For example, "000000" gives false and "35a0"
            // gives true.
            return deviceId?.let {
                val pattern = Pattern.compile("^0*$")
                val matcher = pattern.matcher(it)

                !matcher.matches()
            } ?: false
        }
    }
}
