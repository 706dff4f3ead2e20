/*
 * Runs app startup work on the IntentService worker thread and, while location permission is held,
 * keeps a foreground notification with low-power location updates. onStartCommand lets the
 * superclass queue each intent; only when both location permissions are granted does it go
 * foreground and request updates. onHandleIntent first runs performStartupChecks, which logs in
 * through stored credentials or SecurityManager, reloads search and MLS data, and may fetch server
 * messages. Results reach the UI only through EventBus: StartupStatusEvent states 1, 0 and 2,
 * ErrorEvent type 6, or a StartupEvent carrying messages. When messages are posted, the remaining
 * steps wait until the service is started again with userHasSeenServerMessage set to true.
 */
package com.aldevex

import android.Manifest
import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.content.res.Resources
import android.os.Build
import android.os.IBinder
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.aldevex.activities.SplashActivity
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.analytics.HsAnalytics
import com.aldevex.apis.MraApi
import com.aldevex.chat.ChatClient
import com.aldevex.chat.tasks.FcmRegisterDeviceTask
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.BaseHttpService
import com.aldevex.http.LoginService
import com.aldevex.security.SecurityManager
import com.aldevex.util.MlsInfoRepository
import com.aldevex.util.MlsSwitcher
import com.aldevex.util.MortgageSettings

import agents.AgentLookup
import api.client.MlsApiService
import app.brand.BrandConfig
import app.agent2.AgentBranding
import app.listings.SessionHelper

import events.ErrorEvent
import events.EventBus
import events.StartupEvent
import events.StartupStatusEvent

import timber.log.Timber

import java.io.IOException
import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * IntentService hands each queued intent to onHandleIntent one at a time on a single worker
 * thread, and stops itself once the queue is empty.
 */
class StartupService : IntentService("StartupService") {

    /**
     * Assigned in onCreate; requestLocationUpdates and onDestroy both use it, so neither may run
     * before onCreate.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Kept so onDestroy can unregister the same callback object that requestLocationUpdates
     * registered; repeated starts reuse it rather than creating another.
     */
    private var locationCallback: LocationUpdateCallback? = null

    /**
     * Id of the notification posted by onCreate below Android Q and cancelled in onDestroy;
     * onStartCommand's foreground notification uses id 1.
     */
    private val FOREGROUND_NOTIFICATION_ID = 42

    companion object {
        private val TAG = StartupService::class.java.simpleName

        /**
         * Missing preference keys read as empty strings. A login is attempted when either the
         * username or the token is non-empty, so a token-only session still logs in; when both are
         * empty, nothing happens. Only a status of exactly "success" saves the session; a null
         * response or any other status logs out. Exceptions from LoginService propagate to the
         * caller.
         */
        @JvmStatic
        @Throws(AldeVexException::class, IOException::class)
        fun loginWithStoredCredentials(sp: SharedPreferences) {

            val username = sp.getString("username", "")
            val password = sp.getString("password", "")
            val token = sp.getString("token", "")

            if (!TextUtils.isEmpty(username) || !TextUtils.isEmpty(token)) {
                val loginService = LoginService()

                val login = loginService.login(username, password, token)

                if (login != null && login.getStatus() != null && "success" == login.getStatus()) {
                    SessionHelper.saveSession(username, password, token, login, false)
                } else {
                    SessionHelper.logout()
                }
            }
        }

        /**
         * Passing true makes onHandleIntent skip performStartupChecks and go straight to the
         * post-check steps that start with status 0.
         */
        fun startServiceWithMessageSeen(context: Context, messageSeen: Boolean) {
            val startupService = Intent(context, StartupService::class.java)
            startupService.putExtra("userHasSeenServerMessage", messageSeen)
            context.startService(startupService)
        }
    }

    /**
     * Downloads JSON from the URL. When its messages array is non-empty, the method posts one
     * StartupEvent holding every object entry and returns true. isNull is also true for absent
     * keys, so a missing or JSON-null title, message, okurl, okbutton or cancelbutton becomes
     * null. An empty array, a missing messages key, bad JSON or a request failure is logged and
     * returns false, letting startup continue. For example, {"messages":[]} posts nothing and
     * returns false.
     */
    @Throws(IOException::class)
    private fun fetchServerMessages(checkForMessagesUrl: String): Boolean {
        try {
            val response = BaseHttpService.create().executeRequest(checkForMessagesUrl)
            val jsonString = MraApi.readStreamToString(response)
            if (!TextUtils.isEmpty(jsonString)) {
                val resp = JSONObject(jsonString)

                val messages: JSONArray = resp.getJSONArray("messages")

                if (messages.length() > 0) {
                    val se = StartupEvent()

                    for (i in 0 until messages.length()) {
                        // optJSONObject returns null for entries that are not objects, so such
                        // entries are skipped without failing the batch.
                        val msg: JSONObject? = messages.optJSONObject(i)
                        if (msg != null) {

                            se.addMessage(
                                if (msg.isNull("title")) null else msg.optString("title"),
                                if (msg.isNull("message")) null else msg.optString("message"),
                                if (msg.isNull("okurl")) null else msg.optString("okurl"),
                                if (msg.isNull("okbutton")) null else msg.optString("okbutton"),
                                if (msg.isNull("cancelbutton")) null else msg.optString("cancelbutton")
                            )
                        }
                    }

                    postServerMessages(se)
                    return true
                }
            } else {
                // Routes an empty body into the IOException handler below, so it is logged like a
                // failed request and the method returns false.
                throw IOException("")
            }
        } catch (mrae: AldeVexException) {
            Timber.e(
                mrae,
                "Error while checking for messages from " + checkForMessagesUrl + " on startup"
            )
        } catch (ie: IOException) {
            //just log & continue if server message call fails
            Timber.e(
                ie,
                "Error while checking for messages from " + checkForMessagesUrl + " on startup"
            )
        } catch (je: JSONException) {
            Timber.e(
                je,
                "Error while checking for messages from " + checkForMessagesUrl + " on startup"
            )
        }

        return false
    }

    /**
     * Returns true only when both fine and coarse location are granted, unlike
     * requestLocationUpdates, which accepts either one.
     */
    private fun hasLocationPermission(): Boolean {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun isSecurityReady(): Boolean = SecurityManager.isReady()

    /**
     * Calls the network only while no agentMessageId is stored. A valid branded agent stores its
     * agentId and message id, so later runs skip the fetch; a null or invalid result stores
     * nothing, and the fetch repeats on the next start. Startup status 1 is posted in every case.
     */
    private fun syncAgentInfo(sp: SharedPreferences) {
        val deviceOsId = android.os.Build.VERSION.RELEASE

        var messageId: String? = sp.getString("agentMessageId", null)
        if (messageId == null) {
            val service = MlsApiService.getInstance()
            val branded = service.fetchBrandedAgent(null, deviceOsId)
            if (branded != null && branded.isValid()) {
                messageId = branded.getMessageId()

                val editor = sp.edit()
                editor.putString("agentId", branded.getAgentId())
                editor.putString("agentMessageId", messageId)
                // apply writes to disk asynchronously, but later reads from these preferences in
                // this process see the new values at once.
                editor.apply()
            }
        }

        postStartupStatus(1)
    }

    /**
     * Ignores the id "0" and ids the lookup cannot find. A found agent's branding is saved, with
     * the second argument true only when that agent is not already the current one.
     */
    protected fun refreshAgent(agentId: String) {
        if ("0" != agentId) {
            val agent = AgentLookup.getAgent(agentId)

            if (agent != null) {
                AgentBranding.saveAgentBranding(agent, !AgentBranding.isCurrentAgent(agent))
            }
        }
    }

    /**
     * onHandleIntent reports every startup failure through this with type 6 and the exception
     * message.
     */
    protected fun postErrorEvent(type: Int, title: String?, message: String?) {
        EventBus.post(ErrorEvent(type, title, message))
    }

    protected fun postServerMessages(event: StartupEvent) {
        EventBus.post(event)
    }

    /**
     * Uses states 1 after syncAgentInfo, 0 when the post-check steps begin, and 2 when
     * onHandleIntent reaches its end.
     */
    protected fun postStartupStatus(state: Int) {
        EventBus.post(StartupStatusEvent(state))
    }

    /**
     * Returns true when startup should stop here, and false to let onHandleIntent carry on.
     * AldeVexException and IOException from the stored-credentials login and the later refresh
     * calls propagate; a SecurityManager login failure is caught.
     */
    @Throws(AldeVexException::class, IOException::class)
    protected fun performStartupChecks(brand: BrandConfig, sharedPrefs: SharedPreferences): Boolean {

        val featureChat = brand.getBoolean("mraEnableChat")

        // If both chat & onboarding are enabled, skip the stored-credentials login
        if (featureChat && brand.getBoolean("mraChatOnBoardingRequired")) {
            if (!isSecurityReady()) {
                // don't login, just sync agent info
                syncAgentInfo(sharedPrefs)
                // Returning true ends onHandleIntent, so the search reload, MLS refresh and
                // message check below are skipped on this path. For example, with chat and
                // onboarding enabled and security not ready, only status 1 is posted.
                return true
            } else {
                // Start a new app session ID
                val editor = sharedPrefs.edit();
                editor.putString("appSession", UUID.randomUUID().toString());
                editor.apply();

                // Log in the persisted user
                if (isSecurityReady()) {
                    // A failed SecurityManager login falls back to syncAgentInfo and startup
                    // continues; a successful one does not sync agent info here.
                    try {
                        val sp = sharedPrefs
                        val u = sp.getString("username", "")
                        val p = sp.getString("password", "")
                        SecurityManager.getInstance().login(u, p)
                    } catch (e: AldeVexException) {
                        e.printStackTrace()
                        syncAgentInfo(sharedPrefs)
                    }
                }
            }
        } else {
            // Don't sync agent details if chat onboarding enabled

            if (!brand.getBoolean("mraAgentAccessOnly")) {
                // Brands flagged mraAgentAccessOnly skip the stored-credentials login entirely.
                Companion.loginWithStoredCredentials(sharedPrefs)
            }
        }

        // The stored searchContext, possibly null, goes to the application object. That object
        // must be a BaseApplication, or the cast throws ClassCastException, which onHandleIntent
        // does not catch.
        if (brand.getBoolean("mraDynamicSearchContext")) {
            val prefs = sharedPrefs

            val key: String? = prefs.getString("searchContext", null)

            (this.applicationContext as BaseApplication).reloadSearchConfiguration(key)
        }

        // Runs on every path that gets past the onboarding early return, whatever the chat
        // settings.
        MlsInfoRepository.getInstance().refresh()

        // refresh mls office data
        if (brand.getBoolean("mraMlsSwitchingEnabled")) {
            MlsSwitcher.refreshOfficeData()
        }

        // TextUtils.isEmpty treats null as empty, so the !! below only sees a non-empty string.
        val checkForMessagesUrl: String? = brand.getString("mraCheckForMessagesUrl")
        if (!TextUtils.isEmpty(checkForMessagesUrl)) {
            if (fetchServerMessages(checkForMessagesUrl!!)) {
                return true
            }
        }

        return false
    }

    /**
     * Runs before the first onStartCommand, so the location client exists before
     * requestLocationUpdates needs it. The misc channel is created before the builder names its
     * id. Below Android Q the service goes foreground at once with notification 42; from Q on,
     * only onStartCommand calls startForeground.
     */
    override fun onCreate() {
        super.onCreate()

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        createMiscNotificationChannel()

        val builder = NotificationCompat.Builder(applicationContext, "notification_channel_miscellaneous")
            .setContentTitle(getString(R.string.notification_startup_title))
            .setContentText(getString(R.string.notification_startup_text))
            .setSmallIcon(R.drawable.ic_notification_small)
            .setPriority(NotificationCompat.PRIORITY_LOW)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            startForeground(FOREGROUND_NOTIFICATION_ID, builder.build())
        }
    }

    /**
     * Because IntentService stops itself once its queue is empty, this usually runs soon after
     * onHandleIntent finishes, ending the location updates started in onStartCommand. The null
     * check covers starts where updates were never requested.
     */
    override fun onDestroy() {
        super.onDestroy()

        val manager = NotificationManagerCompat.from(applicationContext)

        manager.cancel(FOREGROUND_NOTIFICATION_ID)

        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        locationCallback = null
    }

    /**
     * A null intent or a missing extra counts as not having seen the server message, so the
     * startup checks run first. An AldeVexException, IOException or Resources.NotFoundException
     * ends the run after posting ErrorEvent 6, and a true result ends it silently. Only otherwise
     * do the steps from status 0 onward run; for example, startServiceWithMessageSeen(context,
     * true) jumps straight to them.
     */
    override fun onHandleIntent(intent: Intent?) {
        val brand = BrandConfig.getInstance()

        val app = BaseApplication
        val sp = app.getSharedPrefsValue()

        val shouldPostServerMessages = intent != null && intent.getBooleanExtra("userHasSeenServerMessage", false)

        if (!shouldPostServerMessages) {

            val handled = try {
                performStartupChecks(brand, sp)
            } catch (ex: AldeVexException) {
                ex.printStackTrace()

                postErrorEvent(6, "Error", ex.message)
                return
            } catch (ex: IOException) {
                ex.printStackTrace()

                postErrorEvent(6, "Error", ex.message)
                return
            } catch (ex: Resources.NotFoundException) {
                ex.printStackTrace()

                postErrorEvent(6, "Error", ex.message)
                return
            }

            if (handled) {
                return
            }
        }

        postStartupStatus(0)

        // A missing agentId skips the refresh; the value "0" is ignored inside refreshAgent.
        val agentId = sp.getString("agentId", null)
        if (agentId != null) {
            refreshAgent(agentId)
        }

        MortgageSettings.fetchCurrentInterestRate()
        HsAnalytics.updateMlsName()

        // Report username with crash reports
        val username = sp.getString("username", null);
        // Attaches the username to crash reports only when reporting is enabled and a username is
        // stored.
        if (app.isCrashReportingEnabled() && username != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("username", username);
        }

        // Requests the activity-feed FCM token independently of the chat setting below.
        if (ActivityFeedViewModel.isEnabled()) {
            ActivityFeedNotificationUtil.requestFcmToken()
        }

        // Register device for push notifications
        if (brand.getBoolean("mraEnableChat")) {

            // Skip registerDevice() unless there is a valid chat login
            val isChatEnabled: Boolean = ChatClient.newInstance().reauthenticate().result;
            // Registers for push only when the chat reauthentication result is true;
            // PushRegistrationListener merely logs how registration went.
            if (isChatEnabled) {
                FcmRegisterDeviceTask.registerFirebaseAsync(registrationHolder = PushRegistrationListener())
            } else {
                Timber.d("Skipping register device for push notifications since there is not a valid chat login.")
            }
        }

        // Posted only when the run reaches this point; none of the early returns above post status
        // 2.
        postStartupStatus(2)
    }

    /**
     * The superclass call has already handed the intent to onHandleIntent, so startup work runs
     * even when missing permission makes this return START_NOT_STICKY without going foreground.
     * With both permissions, notification 1 is shown, typed as location from Android Q on, and
     * location updates begin.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Queues the startup work for onHandleIntent on the worker thread.
        super.onStartCommand(intent, flags, startId)
        if (!hasLocationPermission()) {
            return Service.START_NOT_STICKY
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            startForeground(1, createForegroundNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(1, createForegroundNotification())
        }

        requestLocationUpdates()

        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // delivers a null intent, which onHandleIntent treats as a full startup with checks.
        return Service.START_STICKY
    }

    /**
     * Requests low-power updates every 30000 ms (30 s), delivered on the main looper to the single
     * cached LocationUpdateCallback. Either fine or coarse permission is enough here; with
     * neither, no request is made.
     */
    private fun requestLocationUpdates() {
        val callback = locationCallback ?: LocationUpdateCallback().also { locationCallback = it }
        val customLooper = mainLooper

        val locationRequest: LocationRequest = LocationRequest.create().apply {
            interval = 30000
            priority = LocationRequest.PRIORITY_LOW_POWER
        }

        val permissionGranted = (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)

        if (permissionGranted) {
            Timber.tag("Location").d("asked for location")
            fusedLocationClient.requestLocationUpdates(locationRequest, callback, customLooper)
        }
    }

    /**
     * Binding is not supported; the service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Builds the notification for onStartCommand's foreground call, creating location_channel each
     * time; creating a channel with an existing id does not add a duplicate. Tapping the
     * notification opens SplashActivity.
     */
    private fun createForegroundNotification(): Notification {
        val activityIntent = Intent(this, SplashActivity::class.java)

        // Request code 0 with FLAG_IMMUTABLE; an immutable flag is required on newer Android
        // versions when creating a PendingIntent.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE)

        val name = "Location Channel"
        val descriptionText = "Running service to find your location"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel("location_channel", name, importance)
        mChannel.setDescription(descriptionText)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)

        return NotificationCompat.Builder(this, "location_channel")
            .setContentTitle("Location Service")
            .setContentText("Running")
            .setSmallIcon(R.drawable.ic_notification_small)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .build()
    }


    /**
     * Creates the silent, low-importance channel used for miscellaneous notifications
     * such as the startup notification.
     */
    private fun createMiscNotificationChannel() {

        val channelName = getString(R.string.notification_channel_name_misc)
        val channelDescription = getString(R.string.notification_channel_description_misc)

        val channel = NotificationChannel(
            "notification_channel_miscellaneous",
            channelName,
            NotificationManager.IMPORTANCE_LOW
        )

        channel.description = channelDescription
        channel.setSound(null, null)

        val notificationManager = getSystemService(NotificationManager::class.java)

        notificationManager.createNotificationChannel(channel)
    }

}
