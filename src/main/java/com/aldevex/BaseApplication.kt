/*
 * Owns the process-wide state of the app. On start it builds the HTTP, GraphQL and analytics
 * clients, registers them in appComponent, reads the notification settings and applies the stored
 * night mode. The companion object holds the single instance and exposes it, the APP_PREFS
 * preferences, resources, build flags and server URLs through many aliases that all lead to a few
 * getters, so Java and Kotlin callers can use either style. Server URLs are worked out again on
 * each read, a non-blank developer override winning over the brand setting. Every companion
 * accessor goes through current, so none may be used before onCreate runs.
 */
package com.aldevex

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.MutableLiveData
import androidx.work.Configuration as WorkConfiguration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.aldevex.livedata.NotificationChannelGroupStatus
import com.aldevex.livedata.NotificationChannelStatus
import com.aldevex.livedata.NotificationStatus
import app.brand.BrandConfig
import com.aldevex.analytics.AnalyticsFactory
import com.aldevex.analytics.HsAnalytics
import com.aldevex.db.network.NetworkService
import com.aldevex.di.AppComponent
import com.aldevex.search.CoordinateRegion
import com.aldevex.search.MapSearchController
import com.aldevex.util.SearchContextLoader
import com.aldevex.util.DevToolUtil
import com.aldevex.util.RuntimeConfigUtil
import com.aldevex.workers.VerifyLoginWorker
import com.apollographql.apollo3.ApolloClient
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.apollographql.apollo3.network.okHttpClient
import events.EventBus
import events.SearchRequestEvent
import logging.Logger
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import androidx.room.Room
import com.aldevex.db.local.AppDatabase
import kotlin.concurrent.thread

/**
 * The application: keeps the one instance, the shared preferences and resources, the servers'
 * base URLs (the developer overrides `debug_base_{mra,api,chat,feed}_url_override` win over the
 * brand settings) and the services it creates for the rest of the app (`appComponent`).
 */
open class BaseApplication : Application(), ViewModelStoreOwner, WorkConfiguration.Provider {

    /**
     * A plain field for Java callers; the services onCreate registers are only in it once onCreate
     * has run.
     */
    @JvmField
    val appComponent = AppComponent()

    /** Holds the view models shared across the whole app. */
    override val viewModelStore = ViewModelStore()

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var okHttpClient: OkHttpClient

    /**
     * Built in onCreate on top of okHttpClient, so GraphQL calls pass through the same
     * interceptors as the other clients.
     */
    lateinit var apolloClient: ApolloClient

    /** The local database: the agent's contacts as last downloaded. */
    val database: AppDatabase by lazy { Room.databaseBuilder(this, AppDatabase::class.java, "app_database").build() }

    /** The app's REST services (MRA and feed servers). */
    lateinit var networkService: NetworkService

    /** The app's analytics (Firebase and Segment, where each is set up). */
    lateinit var hsAnalytics: HsAnalytics

    /** `true` once the account's search context could not be verified. */
    val searchContextState = MutableLiveData<Boolean?>()

    /** Whether the app may notify and which of its notification channels are on; read again whenever an activity starts. */
    val notificationStatus = MutableLiveData<NotificationStatus>()

    /**
     * Looked up on every read, not stored.
     */
    val firebaseMessaging: FirebaseMessaging
        get() = FirebaseMessaging.getInstance()

    /** The map style for dark mode. */
    val mapDarkModeStyle: MapStyleOptions by lazy { MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark) }

    /**
     * The same object as the appComponent field.
     */
    fun getAppComponent(): AppComponent = appComponent

    /**
     * A snapshot of the notification permission and channels; onCreate stores the first one and
     * trackSessionStart posts a fresh one on every activity start, so changes made in the system
     * settings show up.
     */
    private fun readNotificationStatus(): NotificationStatus {
        val appEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        // Channels arrive with Android O; before it, only the app-wide switch is reported, with
        // empty group and channel lists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return NotificationStatus(emptyList(), emptyList(), appEnabled)
        }
        val manager = getSystemService(NotificationManager::class.java)
        val channels = manager.notificationChannels.map { NotificationChannelStatus(it) }
        // NotificationChannelGroup.isBlocked needs API level P, so on older versions every group
        // counts as enabled.
        val groups = manager.notificationChannelGroups.map { group ->
            val enabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !group.isBlocked
            // A channel belongs to the group whose id equals its groupName.
            NotificationChannelGroupStatus(group.name?.toString(), group.id, enabled, channels.filter { it.groupName == group.id })
        }
        // Channels without a group are listed on their own beside the groups.
        return NotificationStatus(groups, channels.filter { it.groupName == null }, appEnabled)
    }

    override fun onCreate() {
        super.onCreate()
        // Must come first: every companion accessor, including sharedPrefsValue used later in this
        // method, reads current.
        current = this
        // A first guess from the application configuration; setTabletFromActivity replaces it for
        // each activity and also accepts large screen layouts.
        tablet = resources.configuration.smallestScreenWidthDp >= 600

        // One NetworkService builds every client, and the same two interceptors are handed to each
        // of them, so REST, feed, plain and GraphQL traffic all pass through them alike.
        val network = NetworkService()
        val harInterceptor = network.createHarInterceptor(this)
        val chuckerInterceptor = network.createChuckerInterceptor(this)
        networkService = network.configure(
            network.createApi(network.createRetrofit(network.createGson(), network.createClient(chuckerInterceptor, harInterceptor))),
            network.createFeedApi(network.createJsonRetrofit(network.createFeedClient(chuckerInterceptor, harInterceptor))),
            harInterceptor
        )
        // A separate plain client, which the Apollo client below is built on.
        okHttpClient = network.createPlainClient(chuckerInterceptor, harInterceptor)
        apolloClient = network.createApolloClient(okHttpClient)

        val analyticsFactory = AnalyticsFactory()
        // HsAnalytics combines the two backends the factory creates here.
        hsAnalytics = analyticsFactory.createHsAnalytics(
            analyticsFactory.createFirebaseAnalytics(this),
            analyticsFactory.createSegmentAnalytics(this)
        )

        // Each provider is a lambda returning the property, so code asking appComponent after
        // onCreate gets these same instances.
        appComponent.provide(OkHttpClient::class.java) { okHttpClient }
        appComponent.provide(ApolloClient::class.java) { apolloClient }
        appComponent.provide(NetworkService::class.java) { networkService }
        appComponent.provide(HsAnalytics::class.java) { hsAnalytics }

        // Read once here so observers have a value before any activity starts.
        notificationStatus.value = readNotificationStatus()
        // The night mode chosen in the settings (SettingsFragment, which leaves the screen and applies a choice
        // that differs from the default) is the default from the start.
        val nightMode = sharedPrefsValue.getString(getString(R.string.settings_appearance_dark_mode_key), null)
        // The stored value is the string form of an AppCompatDelegate night-mode constant; toInt
        // throws NumberFormatException if neither it nor the default is a number.
        AppCompatDelegate.setDefaultNightMode((nightMode ?: getString(R.string.settings_appearance_dark_mode_default_value)).toInt())
        // The debug menu: a shake shows it on the map legend, or on any screen once the legend's multi-tap enables it.
        DevToolUtil.initializeBeagle(this)
        // The menu's runtime-config switch: on, the brand's runtime settings are downloaded now and at each start.
        RuntimeConfigUtil.observeDebugToggle()
    }

    /**
     * A new fragment of the class with this simple name from the app's fragments package.
     */
    fun createFragment(name: String): Fragment {
        // Built by reflection under packageName, the application id: for example name
        // "MapFragment" in application id com.example gives com.example.fragments.MapFragment.
        // FragmentFactory.instantiate throws when the class is missing or has no public
        // no-argument constructor.
        return FragmentFactory().instantiate(classLoader, "$packageName.fragments.$name")
    }

    /**
     * WorkManager takes its configuration from here; the default settings are used.
     */
    override fun getWorkManagerConfiguration(): WorkConfiguration = WorkConfiguration.Builder().build()

    /**
     * Has the stored login checked with the server once a day while there is a network
     * (VerifyLoginWorker); a login the server no longer accepts sets [searchContextState].
     */
    fun scheduleVerifyLogin() {
        val request = PeriodicWorkRequestBuilder<VerifyLoginWorker>(1, TimeUnit.DAYS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // KEEP leaves a request already scheduled under this name in place, so calling this again
        // does not restart the daily period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(VERIFY_LOGIN_WORK, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    fun cancelVerifyLogin() {
        // Cancels by the same unique name, so only this periodic check stops.
        WorkManager.getInstance(this).cancelUniqueWork(VERIFY_LOGIN_WORK)
    }

    /** The search criteria the map last used, where later searches start from; null after [resetFilters]. */
    var filterCriteria: FilterCriteria? = null

    fun setLastFilterCriteria(criteria: FilterCriteria?) {
        // Stores the reference itself, not a copy, so later changes to the criteria object show
        // through; a caller wanting a snapshot passes createCopy().
        filterCriteria = criteria
    }

    /** Forgets the last search criteria, so the next search starts from the brand's defaults. */
    fun resetFilters() {
        filterCriteria = null
    }

    /** Remembers the region the map last showed, for the map screen to open on again. */
    fun setLastMapRegion(region: CoordinateRegion?) {
        // mapRegion lives in the companion object, so it lasts only as long as the process.
        mapRegion = region
    }

    /**
     * Downloads the search context [name] (the default one where it is empty), keeps its name as
     * the current search context (`searchContext`) and posts a [SearchRequestEvent] with it, which
     * starts a new search on the map where [newSearch] is set. Runs on the calling thread.
     */
    @Throws(com.aldevex.exceptions.AldeVexException::class, java.io.IOException::class)
    fun reloadSearchConfiguration(name: String?, newSearch: Boolean = false) {
        // Blocks on the network; the value downloadSearchContext returns, not name, is what gets
        // stored and posted.
        val loaded = SearchContextLoader.downloadSearchContext(this, name, null)
        // apply writes to disk in the background, while the new value is visible in memory right
        // away, for example to checkDynamicSearchContext.
        sharedPrefsValue.edit().putString("searchContext", loaded).apply()
        // Sticky, so a subscriber that registers after the download still receives the request.
        EventBus.postSticky(SearchRequestEvent(newSearch, loaded))
    }

    /** [reloadSearchConfiguration] on a worker thread; a failed download is logged. */
    fun processSearchConfiguration(name: String?, newSearch: Boolean) {
        // A new thread for each call, so the caller never waits on the download.
        thread {
            try {
                reloadSearchConfiguration(name, newSearch)
            } catch (e: Exception) {
                // Every exception is caught and only logged, so a failed download leaves the
                // stored search context and the map as they were.
                Logger.warn(e, "Could not load search context %s", name)
            }
        }
    }

    /**
     * Where the brand loads its search context at run time, loads the account's one again (after
     * a login or logout) and starts a new search with it.
     */
    fun checkDynamicSearchContext() {
        if (BrandConfig.getInstance().getBoolean("mraDynamicSearchContext")) {
            // The stored name, null when none has been saved yet, is handed on as it is.
            processSearchConfiguration(sharedPrefsValue.getString("searchContext", null), true)
        }
    }

    /** Starts the app again from its launcher activity in a new task and ends this process. */
    fun restartApp() {
        // Without a launch intent nothing happens and the process keeps running.
        val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return
        // CLEAR_TASK drops the current activities, so the launcher activity starts in an empty
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        // Ending the process discards all in-memory state, the companion's fields included, before
        // the new launch.
        Runtime.getRuntime().exit(0)
    }

    companion object {
        /**
         * The unique work name that scheduleVerifyLogin and cancelVerifyLogin share.
         */
        private const val VERIFY_LOGIN_WORK = "verifyLogin"

        /**
         * Set in onCreate and never cleared; every accessor below goes through app.
         */
        private var current: BaseApplication? = null

        /**
         * Volatile, so a write from one thread is seen by readers on others.
         */
        @Volatile
        private var tablet = false

        /**
         * Activities started and not yet stopped; changed only inside the synchronized
         * trackSessionStart.
         */
        private var startedActivities = 0

        /**
         * Not saved to preferences, so it is null again after a restart.
         */
        private var mapRegion: CoordinateRegion? = null

        /** The region the map last showed in this process, or null. */
        val mapRegionValue: CoordinateRegion?
            @JvmName("mapRegionProperty") get() = mapRegion

        val app: BaseApplication
            /**
             * Throws IllegalStateException when used before onCreate sets current, for example
             * from a ContentProvider, which the platform creates before Application.onCreate.
             */
            @JvmName("app") get() = current ?: throw IllegalStateException("BaseApplication has not been created")

        val instance: BaseApplication
            /**
             * The same instance as app; the aliases below all return it or its context.
             */
            @JvmName("instanceValue") get() = app

        @JvmStatic
        fun getInstance(): BaseApplication = app

        /** The results list works without a map, so the app runs where map services are missing. */
        @JvmStatic
        fun canRunWithoutMaps(): Boolean = true

        /** A new controller for the map's listing searches. */
        @JvmStatic
        fun createSearchService(): MapSearchController = MapSearchController.createInstance()

        @JvmStatic
        fun getApp(): BaseApplication = app

        @JvmStatic
        fun getApplication(): BaseApplication = app

        @JvmStatic
        fun getContext(): Context = app

        @JvmStatic
        fun getAppContext(): Context = app.applicationContext

        @JvmStatic
        fun appContext(): Context = app.applicationContext

        val applicationContext: Context
            @JvmName("applicationContextValue") get() = app.applicationContext

        // Shared preferences

        /** The app's settings file, APP_PREFS, which the settings screen (SettingsFragment) edits too. */
        val sharedPrefsValue: SharedPreferences
            /**
             * Looked up on each read; the platform keeps one SharedPreferences object per file
             * name, so every alias shares the same in-memory values.
             */
            @JvmName("sharedPrefsProperty") get() = app.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)

        /**
         * All these aliases lead to the same APP_PREFS file.
         */
        val sharedPrefs: SharedPreferences
            @JvmName("sharedPrefsAlias") get() = sharedPrefsValue

        val sharedPreferences: SharedPreferences
            @JvmName("sharedPreferencesAlias") get() = sharedPrefsValue

        val preferences: SharedPreferences
            @JvmName("preferencesAlias") get() = sharedPrefsValue

        @JvmStatic
        fun getSharedPrefs(): SharedPreferences = sharedPrefsValue

        @JvmStatic
        fun getSharedPrefsValue(): SharedPreferences = sharedPrefsValue

        @JvmStatic
        fun getSharedPreferences(): SharedPreferences = sharedPrefsValue

        @JvmStatic
        fun getPreferences(): SharedPreferences = sharedPrefsValue

        @JvmStatic
        fun pref(): SharedPreferences = sharedPrefsValue

        // Resources and system services

        val appResources: Resources
            @JvmName("appResourcesProperty") get() = app.resources

        @JvmStatic
        fun getAppResources(): Resources = app.resources

        fun getSystemService(name: String): Any? = app.getSystemService(name)

        @JvmStatic
        fun getSystemServiceByName(name: String): Any? = app.getSystemService(name)

        // Device

        val isTablet: Boolean
            @JvmName("isTabletProperty") get() = tablet

        @JvmStatic
        fun isTablet(): Boolean = tablet

        /** Tablet layout is used where the smallest screen width is at least 600dp. */
        @JvmStatic
        fun setTabletFromActivity(activity: Activity) {
            // Either test is enough, and each call overwrites the value, so the last activity to
            // call decides. For example a 480dp device with a LARGE screen layout counts as a
            // tablet, although onCreate's 600dp check alone said no.
            tablet = activity.resources.configuration.smallestScreenWidthDp >= 600 ||
                    (activity.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        // Build

        val isDebuggable: Boolean
            /**
             * Read at run time from the manifest's debuggable flag.
             */
            @JvmName("isDebuggableProperty") get() = (app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        val debuggable: Boolean
            @JvmName("debuggableProperty") get() = isDebuggable

        @JvmStatic
        fun isDebuggable(): Boolean = isDebuggable

        /**
         * True for every build that is not debuggable, QA builds included.
         */
        @JvmStatic
        fun isReleaseOrQaBuild(): Boolean = !isDebuggable

        /**
         * QA builds are excluded through the IS_QA_BUILD resource, so a QA build is release-or-QA
         * but not release.
         */
        @JvmStatic
        fun isReleaseBuild(): Boolean = !isDebuggable && !app.resources.getBoolean(R.bool.IS_QA_BUILD)

        val isCrashReportingEnabled: Boolean
            /**
             * On for every non-debuggable build, QA builds included.
             */
            @JvmName("isCrashReportingEnabledProperty") get() = isReleaseOrQaBuild()

        @JvmStatic
        fun isCrashReportingEnabled(): Boolean = isCrashReportingEnabled

        /**
         * A null versionName in the package info gives an empty string.
         */
        @JvmStatic
        fun getVersionName(): String =
            app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""

        @JvmStatic
        fun getVersionNameValue(): String = getVersionName()

        /**
         * PackageInfoCompat gives the long version code on every API level.
         */
        @JvmStatic
        fun getVersionCode(): Long =
            PackageInfoCompat.getLongVersionCode(app.packageManager.getPackageInfo(app.packageName, 0))

        // Servers

        private fun override(name: String): String? =
            sharedPrefsValue.getString("debug_base_${name}_url_override", null)?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }

        /**
         * Unlike override, which trims spaces and treats a blank value as unset, the brand value
         * only loses its trailing slashes, and a missing key gives "". For example an override of
         * " host/ " becomes "host", while one of only spaces falls through to the brand URL.
         */
        private fun brandUrl(key: String): String =
            (BrandConfig.getInstance().getString(key) ?: "").trimEnd('/')

        /** `true` when the developer has pointed the app at another MRA server. */
        val baseUrlReplaced: Boolean
            /**
             * Only the MRA override counts; overrides for api, chat or feed leave this false.
             */
            @JvmName("baseUrlReplacedProperty") get() = override("mra") != null

        @JvmStatic
        fun isBaseUrlReplaced(): Boolean = baseUrlReplaced

        val baseMraUrlValue: String
            /**
             * Worked out again on each read, so a changed override shows on the next read.
             */
            @JvmName("baseMraUrlProperty") get() = override("mra") ?: brandUrl("mraBaseUrl")

        @JvmStatic
        fun getBaseMraUrl(): String = baseMraUrlValue

        @JvmStatic
        fun getBaseMraUrlValue(): String = baseMraUrlValue

        val baseUrl: String
            @JvmName("baseUrlProperty") get() = baseMraUrlValue

        @JvmStatic
        fun getBaseUrl(): String = baseUrl

        /** The MRA server's URL, URL-encoded, as it appears inside other URLs' parameters. */
        val serverUrl: String
            /**
             * Form-encoded with UTF-8, so characters such as ':' and '/' become %3A and %2F.
             */
            @JvmName("serverUrlProperty") get() = URLEncoder.encode(baseMraUrlValue, "UTF-8")

        /** The origin (scheme, host and port) of the MRA server, where sign-in redirects land. */
        val OAUTH_REDIRECT_ORIGIN: String
            @JvmName("oauthRedirectOrigin") get() {
                // Path and query are dropped and only scheme and authority are kept;
                // encodedAuthority keeps the port and any escaping as written. A missing scheme or
                // authority appears as "null" in the result.
                val uri = Uri.parse(baseMraUrlValue)
                return "${uri.scheme}://${uri.encodedAuthority}"
            }

        val baseApiUrl: String
            @JvmName("baseApiUrlProperty") get() = override("api") ?: brandUrl("mraApiUrl")

        @JvmStatic
        fun getBaseApiUrl(): String = baseApiUrl

        /** The developer's chat server, or "" when the brand's chat server is used. */
        @JvmStatic
        fun getBaseChatUrl(): String = override("chat") ?: ""

        val baseChatUrlValue: String
            /**
             * Unlike getBaseChatUrl, this falls back to the brand's mraChatRootUrl.
             */
            @JvmName("baseChatUrlProperty") get() = override("chat") ?: brandUrl("mraChatRootUrl")

        @JvmStatic
        fun getBaseChatUrlValue(): String = baseChatUrlValue

        val baseFeedUrl: String
            @JvmName("baseFeedUrlProperty") get() = override("feed") ?: brandUrl("mraFeedUrl")

        @JvmStatic
        fun getBaseFeedUrl(): String = baseFeedUrl

        // Sessions

        /**
         * Called by each activity as it starts (`true`) and stops (`false`); a session starts when
         * the first activity starts and ends when the last one stops. Each session counts as one
         * launch of the app (the count and first launch date that AppUsageStore reads).
         */
        @JvmStatic
        @Synchronized
        fun trackSessionStart(context: Context, started: Boolean) {
            if (started) {
                // postValue, because this may be called off the main thread; only the latest
                // posted value reaches observers.
                app.notificationStatus.postValue(app.readNotificationStatus())
                // Post-increment: the test sees the count before this start, so only the first of
                // overlapping activities counts a launch. For example A starts (0 to 1, launch
                // counted), B starts (1 to 2), A stops (2 to 1), B stops (1 to 0), then A starts
                // again (0 to 1, second launch).
                if (startedActivities++ == 0) {
                    val prefs = sharedPrefsValue
                    val editor = prefs.edit().putInt("appLaunchCount", prefs.getInt("appLaunchCount", 0) + 1)
                    // 0 means never set, so the first launch date is written once and then kept.
                    if (prefs.getLong("appLaunchFirstInstanceDate", 0L) == 0L) {
                        editor.putLong("appLaunchFirstInstanceDate", System.currentTimeMillis())
                    }
                    // Count and date go out in one asynchronous write.
                    editor.apply()
                }
            } else if (startedActivities > 0) {
                startedActivities--
            }
        }
    }
}
