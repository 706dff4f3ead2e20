/*
 * Handles activity-feed push notifications, from token registration to display. handleTokenTask
 * compares the Firebase Cloud Messaging token with the one stored in shared preferences,
 * unregisters a replaced token and registers the new one through Apollo GraphQL mutations. After a
 * successful registration it copies the server's notification preferences into the local activity
 * preference. onMessageReceived parses a message into a FeedEvent, posts it to
 * ActivityFeedViewModel and shows it on the activity_feed_other channel; tapping it opens
 * ActivityFeedActivity with the raw JSON. Shared-preference counters and flags, together with the
 * system channel status, decide whether the reminder and enable prompts appear.
 */
package com.aldevex.activityfeed.network

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.FragmentManager

import coil.Coil
import coil.request.ImageRequest

import com.apollographql.apollo3.api.Optional
import com.google.android.gms.tasks.Task
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.RemoteMessage
import com.aldevex.BaseApplication
import com.aldevex.BaseApplication.Companion.app
import com.aldevex.BaseApplication.Companion.sharedPrefsValue
import com.aldevex.DeleteNotificationTokenMutation
import com.aldevex.GetNotificationPreferencesQuery
import com.aldevex.PushNotificationMutation
import com.aldevex.R
import com.aldevex.RegisterNotificationTokenMutation
import com.aldevex.UpdateAccountNotificationPreferencesMutation
import com.aldevex.activityfeed.models.FeedAction
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.ui.ActivityFeedActivity
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.db.network.NetworkService
import com.aldevex.fragments.SettingsDialogFragment
import com.aldevex.livedata.NotificationChannelGroupStatus
import com.aldevex.livedata.NotificationStatus
import com.aldevex.type.PushNotificationTarget
import input.NotificationPreferenceInput
import input.NotificationTokenInput
import input.PushNotificationInput
import app.feed.sample.generateEvents

import java.util.Random
import java.util.TimeZone
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

import logging.Logger
import prefs.ObservableValue
import prefs.booleanLiveData
import prefs.intLiveData

object ActivityFeedNotificationUtil {
    /**
     * Persisted counter read by shouldRemindNotificationSettings, where 3 is the cutoff. This
     * object only reads it; getNotificationReminderCount hands the observable to other code.
     */
    private val notificationReminderCount = BaseApplication.sharedPrefsValue.intLiveData("ss_notification_reminder_count", 0
    )
    /**
     * Once this holds true, shouldPromptFeedNotifications returns false. This object only reads it
     * and exposes it through getFeedNotificationsReminded.
     */
    private val feedNotificationsReminded = BaseApplication.sharedPrefsValue.booleanLiveData("feed_notifications_reminded",
        false
    )

    /**
     * The last token for which a registration was started. It lives in memory only, so it resets
     * when the process restarts. handleTokenTask sets it just before launching
     * registerDeviceForPush.
     */
    private var cachedToken: String? = null
    /**
     * The job returned by registerDeviceForPush. While it is active, handleTokenTask starts no
     * second registration.
     */
    private var registerJob: Job? = null
    /**
     * Persisted count that shouldPromptFeedNotifications compares against 3.
     */
    private val feedLaunchedCount: ObservableValue<Int> =
        BaseApplication.sharedPrefsValue.intLiveData("feed_launched_count", 0)

    /**
     * A null count is read as 0. For example, with count 2 and isFeedNotificationSuppressed false
     * this returns true; with count 3 it returns false whatever the channel state.
     */
    fun shouldRemindNotificationSettings(): Boolean {
        return !isFeedNotificationSuppressed() && (notificationReminderCount.value ?: 0) < 3
    }

    /**
     * Holds the token written by storeToken after a successful registration. It is null if none
     * was stored or clearStoredToken removed it; clearTokenSent leaves it in place.
     */
    fun getStoredToken(): String? {
        val sharedPref = BaseApplication.sharedPrefsValue
        return sharedPref.getString("tokenValueSentToActivityFeedServer", null)
    }

    /**
     * Returns at once and runs the mutation on the IO dispatcher; the outcome is only logged.
     * Exceptions are caught inside the coroutine, so the caller's try block around this call only
     * covers launching it.
     */
    fun unregisterDeviceForPush(token: String, clearToken: Boolean = true) {
        Logger.debug("Activity Feed Notifications: Start unregister. Token: $token.")

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = app.apolloClient.mutation(DeleteNotificationTokenMutation(token)).execute()
                // Success needs both no GraphQL errors and a non-null notificationToken in the
                // payload.
                if (!response.hasErrors() && response.data?.deleteNotificationToken?.notificationToken != null) {
                    Logger.info("Activity Feed Notifications: Successfully unregistered FCM token with Activity Feed API. Token: $token")
                    // Only the sent flag is removed. handleTokenTask passes false because it has
                    // already cleared that flag itself.
                    if (clearToken) clearTokenSent()
                } else {
                    Logger.error("Activity Feed Notifications: Failed to unregister FCM token with Activity Feed API. Token: $token")
                }
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
    }

    /**
     * Fire-and-forget update of the server preference for the given types, which default to all
     * six feed types. Errors are logged only, and local preferences are not touched.
     */
    fun updateFeedNotificationPreference(
        value: Boolean,
        notificationTypes: List<String> = NotificationTypes.notificationTypes
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val preferenceInput = NotificationPreferenceInput(
                    enabled = value,
                    notificationTypes = Optional.present(notificationTypes)
                )
                val response = app.apolloClient.mutation(UpdateAccountNotificationPreferencesMutation(preferenceInput)).execute()
                response.errors?.forEach {
                    Logger.error("Activity Feed Notifications:Error while updating feed notification preference: ${it.message}")
                }
            } catch (e: Exception) {
                Logger.errorWithCause(e, "Activity Feed Notifications:Error while updating feed notification preference")
            }
        }
    }

    /**
     * The same list is sent as supportedNotificationTypes on registration and is the default type
     * list in updateFeedNotificationPreference.
     */
    object NotificationTypes {
        @JvmStatic
        val notificationTypes = listOf(
            "ACTIVITY_FEED",
            "ACTIVITY_FEED_SAVED_SEARCH_CREATED",
            "ACTIVITY_FEED_SAVED_SEARCH_MATCH",
            "ACTIVITY_FEED_NEW_AD",
            "ACTIVITY_FEED_REQUEST_INFO",
            "ACTIVITY_FEED_AD_FINISHED"
        )
    }

    /**
     * A message without an "event" entry in data is ignored silently. The order is: parse, publish
     * to the view model, make sure the channel exists, then build the notification in a coroutine,
     * because image loading suspends.
     */
    fun onMessageReceived(
        context: Context,
        remoteMessage: RemoteMessage,
        data: Map<String, String>
    ) {
        try {
            val rawEvent = data["event"] ?: return
            Logger.debug("Activity Feed Notifications: RawEvent: $rawEvent")
            val event = parseFeedEvent(rawEvent)
            Logger.debug("Activity Feed Notifications: Event: $event")
            // postValue lets this run off the main thread. If several events are posted before the
            // main thread dispatches, observers see only the last one.
            ActivityFeedViewModel.receivedEvents.postValue(event)
            val notification = remoteMessage.notification
            // On Android 8 and later a notification needs its channel to exist. Creating an
            // existing channel again keeps the user's settings for it.
            createNotificationChannel(context)
            GlobalScope.launch {
                createNotification(notification, data, context, rawEvent, event)
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * Each of title, body and image comes from the notification payload first and falls back to
     * the "title", "body" and "image" data keys.
     */
    private suspend fun createNotification(
        notification: RemoteMessage.Notification?,
        data: Map<String, String>,
        context: Context,
        rawEvent: String,
        event: FeedEvent
    ) {
        var image: Bitmap? = null
        val imageUrl = notification?.imageUrl?.toString() ?: data["image"]
        if (!imageUrl.isNullOrBlank()) {
            val request = ImageRequest.Builder(context).data(imageUrl).build()
            val loader = Coil.imageLoader(context)
            val result = loader.execute(request)

            // If the download fails the drawable is null, so image stays null and a text-only
            // notification is shown.
            image = result.drawable?.toBitmap()
        }

        val title = notification?.title ?: data["title"]
        val body = notification?.body ?: data["body"]
        val activityFeedIntent = Intent(context, ActivityFeedActivity::class.java).apply {
            putExtra("eventJson", rawEvent)
        }
        // The stack holds just ActivityFeedActivity. FLAG_IMMUTABLE is required when targeting
        // Android 12 and later, and FLAG_UPDATE_CURRENT replaces the extras of a matching
        // PendingIntent with this event's JSON.
        val pend = TaskStackBuilder.create(context).run {
            addNextIntent(activityFeedIntent)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        val notificationBuilder = NotificationCompat.Builder(context, "activity_feed_other")
            .setSmallIcon(R.drawable.ic_notification_small)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setColor(ContextCompat.getColor(context, R.color.primary_color))
            .setContentIntent(pend)
            .setAutoCancel(true)
        // BigPictureStyle replaces the BigTextStyle set above, so with an image the expanded view
        // shows the picture instead of the full body.
        image?.let { notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(it)) }

        // The ID is the event id's hash, so a second message with the same id replaces the earlier
        // notification. A random ID is used only when id is null.
        NotificationManagerCompat.from(context)
            .notify(event.id?.hashCode() ?: Random().nextInt(), notificationBuilder.build())
    }

    /**
     * Malformed JSON does not stop the notification. It yields a placeholder with a random UUID
     * id, null title and a ViewListing action, while the raw string is still attached to the
     * intent.
     */
    private fun parseFeedEvent(rawEvent: String): FeedEvent {
        return try {
            NetworkService.defaultJson.decodeFromString<FeedEvent>(rawEvent)
        } catch (e: Exception) {
            val uid = UUID.randomUUID().toString()
            FeedEvent(title = null, id = uid, action = FeedAction.ViewListing())
        }
    }

    /**
     * Asks the backend, through PushNotificationMutation, to send a fixed push aimed at
     * ACTIVITY_FEED_NEW_AD for a fixed account. The response is only logged.
     */
    @JvmStatic
    fun pushTestNotification() {
        GlobalScope.launch {
            try {
                var sampleEvent = generateEvents(1).first()
                sampleEvent = sampleEvent.copy(
                    title = "Congratulations on your new listing",
                    id = "89f82450-8b53-11ec-8080-80014b00eda3",
                    text = "Sam saved 100 Sample Street, Exampleville, ST 00000"
                )

                NetworkService.defaultJson.encodeToString(FeedEvent.serializer(), sampleEvent)

                val response = app.apolloClient.mutation(
                    PushNotificationMutation(
                        PushNotificationInput(
                            accountId = Optional.present("22326"),
                            data = Optional.present("{\"action\":{\"type\":\"showEvent\",\"eventID\":\"89f82450-8b53-11ec-8080-80014b00eda3\"}}"),
                            target = Optional.present(PushNotificationTarget.ACTIVITY_FEED_NEW_AD),
                            title = Optional.present("\$BOOOOOST IT"),
                            text = Optional.present("Congratulations on your new listing")
                        )
                    )
                ).execute()

                Logger.debug(response.toString())
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
    }

    /**
     * The token arrives asynchronously, and handleTokenTask runs when the Task completes.
     */
    @JvmStatic
    fun requestFcmToken() {
        app.firebaseMessaging.token
            .addOnCompleteListener { task -> handleTokenTask(task) }
    }

    /**
     * Example: the stored token is "A", the new token is "B" and no job is running. The sent flag
     * is cleared, "A" is deleted on the server, cachedToken becomes "B" and registration of "B"
     * starts. If the stored token already equals the new one, nothing is sent.
     */
    private fun handleTokenTask(task: Task<String>) {
        if (!task.isSuccessful) {
            Logger.warn(task.exception, "getInstanceId failed")
            return
        }

        val token = task.result
        Logger.debug("Activity Feed Notifications: registerDeviceForAFPushNotifications. Token: $token")
        val previousToken = getStoredToken()
        if (previousToken != token) {
            if (previousToken != null) {
                Logger.debug("Activity Feed Notifications: Previous token exits, clearing. Token: $token")
                clearTokenSent()
                try {
                    unregisterDeviceForPush(previousToken, false)
                } catch (e: Exception) {
                    Logger.errorWithCause(e, "Error while unregistering previous FCM token")
                }
            }

            // Blocks a duplicate registration of a token already started in this process. A
            // different token that arrives while a job is active is also skipped until the next
            // request.
            if (token != cachedToken && registerJob?.isActive != true) {
                cachedToken = token
                registerJob = registerDeviceForPush(token)
            }
        }

        // Auto-init lets Firebase generate and refresh tokens on its own from now on.
        if (!app.firebaseMessaging.isAutoInitEnabled) {
            app.firebaseMessaging.isAutoInitEnabled = true
        }
    }

    /**
     * False removes the key instead of writing false, so readers with a false default see the same
     * value. The safe call skips the write if edit() returns null.
     */
    private fun setTokenSentFlag(value: Boolean) {
        BaseApplication.sharedPrefsValue.edit()?.apply {
            if (value) {
                putBoolean("tokenSentToActivityFeedServer", true)
            } else {
                remove("tokenSentToActivityFeedServer")
            }
            apply()
        }
    }

    /**
     * The channel and group IDs must match the ones used by createNotification and findFeedGroup.
     * The group is created first so the channel's group reference resolves. Importance takes
     * effect only when the channel is first created.
     */
    fun createNotificationChannel(context: Context) {
        val name = context.getString(R.string.activity_feed_notification_channel_title)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel("activity_feed_other", name, importance)
        mChannel.description =
            context.getString(R.string.activity_feed_notification_channel_description)
        mChannel.group = "activity_feed_group"

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.createNotificationChannelGroup(
            NotificationChannelGroup(
                "activity_feed_group",
                context.getString(R.string.activity_feed_notification_group_title)
            )
        )
        notificationManager?.createNotificationChannel(mChannel)
    }

    /**
     * Returns the observable itself, not a snapshot of its value.
     */
    fun getFeedLaunchedCount() = feedLaunchedCount

    /**
     * Builds a new observable on each call, but every call uses the same preference key and
     * resource default.
     */
    fun getActivityNotificationPref(resources: Resources) = BaseApplication.sharedPrefsValue.booleanLiveData(resources.getString(R.string.settings_notifications_activity_key),
        resources.getBoolean(R.bool.settings_notifications_activity_default)
    )

    fun getNewAdNotificationPref(resources: Resources) = BaseApplication.sharedPrefsValue.booleanLiveData(resources.getString(R.string.settings_notifications_new_ad_key),
        resources.getBoolean(R.bool.settings_notifications_new_ad_default)
    )

    fun getFeedNotificationsReminded() = feedNotificationsReminded

    fun getNotificationReminderCount() = notificationReminderCount

    /**
     * Returns the builder without showing it, so the caller must call show(). Only a positive
     * button is set, and it routes to openNotificationSettings.
     */
    fun createEnableDialog(context: Context, fragmentManager: FragmentManager) =
        MaterialAlertDialogBuilder(context)
            .setView(R.layout.dialog_feed_enable_notifications)
            .setPositiveButton(R.string.activity_feed_enable_notifications_positive) { _, _ ->
                openNotificationSettings(fragmentManager, context)
            }

    /**
     * When the in-app activity preference is off, it shows the in-app settings dialog. Otherwise
     * it opens the system notification settings for this package; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it.
     */
    private fun openNotificationSettings(fragmentManager: FragmentManager, context: Context) {
        val resources = app.resources
        if (!getActivityNotificationPref(resources).valueOrDefault()) {
            SettingsDialogFragment().show(
                fragmentManager,
                "settings_dialog"
            )
        } else {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, app.packageName)
            val notificationStatus = app.notificationStatus.value
            notificationStatus?.let { status ->
                val channelId = status.findChannelId()
                if (channelId != null) {
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
                }
            }

            context.startActivity(intent)
        }
    }

    /**
     * Returns the launched IO job so handleTokenTask can track it. deviceId falls back to an empty
     * string, and the timezone is the default zone's ID, for example "Europe/Berlin". After a
     * failure the stored token is unchanged, but cachedToken already holds this token, so a later
     * handleTokenTask in the same process does not start it again.
     */
    fun registerDeviceForPush(token: String): Job {
        Logger.debug("Activity Feed Notifications: Start register. Token: $token.")
        val prefs = sharedPrefsValue
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                val tz = TimeZone.getDefault()
                val timezone = tz.id
                val deviceId = prefs.getString("deviceId", "") ?: ""
                val response = app.apolloClient.mutation(
                    RegisterNotificationTokenMutation(
                        NotificationTokenInput(
                            platform = "Android",
                            deviceId = deviceId,
                            environment = "prod",
                            supportedNotificationTypes = NotificationTypes.notificationTypes,
                            timezone = Optional.present(timezone),
                            token = token
                        ),
                    )
                ).execute()

                try {
                    if (!response.hasErrors() && response.data?.setNotificationTokenDetails?.notificationToken != null) {
                        Logger.info("Activity Feed Notifications: Successfully registered FCM token with Activity Feed API. DeviceId: $deviceId. Token: $token. Timezone: $timezone")
                        // Order matters: set the sent flag, store the token so later
                        // getStoredToken calls treat it as current, then pull the server's
                        // preferences.
                        setTokenSentFlag(true)
                        storeToken(token)
                        retrieveNotificationPreferences()
                    } else {
                        Logger.error("Activity Feed Notifications: Failed to register FCM token with Activity Feed API. DeviceId: $deviceId. Token: $token. Timezone: $timezone")
                        response.errors?.forEach {
                            Logger.error(it.message)
                        }
                    }
                } catch (e: Exception) {
                    Logger.errorWithCause(
                        e,
                        "Activity Feed Notifications: Failed to register FCM token with Activity Feed API. DeviceId: Token: $token."
                    )
                }
            } catch (e: Exception) {
                Logger.errorWithCause(
                    e,
                    "Activity Feed Notifications: Failed to register FCM token with Activity Feed API. DeviceId: Token: $token."
                )
            }
        }
    }

    @JvmStatic
    fun clearTokenSent() {
        setTokenSentFlag(false)
    }

    /**
     * With the stored token removed, the next handleTokenTask sees previousToken as null. It
     * registers the current token without unregistering anything.
     */
    @JvmStatic
    fun clearStoredToken() {
        sharedPrefsValue
            .edit()
            .remove("tokenValueSentToActivityFeedServer")
            .apply()
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    fun storeToken(token: String) {
        sharedPrefsValue
            .edit()
            .putString("tokenValueSentToActivityFeedServer", token)
            .apply()
    }

    /**
     * Errors are logged, but any data that came back is still processed. Only the three listed
     * types map onto the local activity preference and other types are ignored. If several entries
     * disagree, the last one wins.
     */
    fun retrieveNotificationPreferences() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = app.apolloClient.query(GetNotificationPreferencesQuery()).execute()
                response.errors?.forEach {
                    Logger.error("Activity Feed Notifications:Error while retrieving feed notification preference: ${it.message}")
                }
                // The local preference is updated on the main thread.
                withContext(Dispatchers.Main) {
                    response.data?.agent?.account?.notificationPreferences?.filterNotNull()?.forEach {
                        when (it.notificationType) {
                            "ACTIVITY_FEED", "ACTIVITY_FEED_SAVED_SEARCH_CREATED", "ACTIVITY_FEED_SAVED_SEARCH_MATCH" -> {
                                val activityNotificationPref =
                                    getActivityNotificationPref(BaseApplication.appResources)
                                val enabled = it.enabled
                                // Entries with a null enabled are skipped, and the value is stored
                                // only when it differs from the current one.
                                if (enabled != null && activityNotificationPref.value != enabled) {
                                    activityNotificationPref.storeValue(enabled)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.errorWithCause(e, "Activity Feed Notifications:Error while retrieving notification preferences")
            }
        }
    }

    /**
     * A null reminded flag counts as not reminded. For example, with launch count 3, reminded null
     * and isFeedNotificationSuppressed false, this returns true.
     */
    fun shouldPromptFeedNotifications(): Boolean {
        return !isFeedNotificationSuppressed() && (feedLaunchedCount.value ?: 0) >= 3 && feedNotificationsReminded.value != true
    }

    // True when the app, the feed group and all of its channels are enabled and the activity preference is on
    private fun isFeedNotificationSuppressed(): Boolean {
        // An unknown status or an app-level disable gives false. With no feed group found, the
        // channels count as all enabled. For example, if the app and group are enabled but one
        // channel is off, the result is false.
        val status = app.notificationStatus.value
        return when {
            status == null || !status.appEnabled -> false
            else -> {
                val group = status.findFeedGroup()
                val allChannelsEnabled = when {
                    group == null -> true
                    !group.enabled -> false
                    else -> group.channelStatuses.all { it.enabled }
                }

                allChannelsEnabled && getActivityNotificationPref(app.resources).valueOrDefault()
            }
        }
    }

    /**
     * Matches the group ID created in createNotificationChannel.
     */
    private fun NotificationStatus.findFeedGroup(): NotificationChannelGroupStatus? {
        return groups.firstOrNull { it.id == "activity_feed_group" }
    }

    // First disabled channel of the feed group, if the group itself is not disabled
    private fun NotificationStatus.findChannelId(): String? {
        return when {
            !appEnabled -> null
            else -> {
                val group = findFeedGroup()
                when {
                    // A missing group also gives null through the safe calls, as does a group with
                    // no disabled channel.
                    group?.enabled == false -> null
                    else -> group?.channelStatuses?.firstOrNull { !it.enabled }?.let { c -> c.name }
                }
            }
        }
    }
}
