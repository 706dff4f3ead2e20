package com.aldevex

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.core.view.children
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.open
import com.aldevex.AppHost.start
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.activities.MapActivity
import com.aldevex.activityfeed.ui.ActivityFeedActivity
import com.aldevex.activityfeed.ui.ActivityFeedFragment
import com.aldevex.activityfeed.vm.FeedUIItem
import com.aldevex.chat.push.FcmListenerService
import com.aldevex.fragments.SettingsDialogFragment
import com.aldevex.fragments.SettingsFragment
import com.aldevex.search.HomeAnnotation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.google.firebase.messaging.RemoteMessage
import app.feed.FeedAdapter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/**
 * The activity feed: the main screen's footer opens it with the stand-in's events; an event opens
 * what it names; the feed's notification prompt leads to the settings, whose toggles are saved through GraphQL and whose
 * dark mode drop-down sets the night mode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActivityFeedTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theFooterOpensTheFeedWithTheServersEventsAndAnEventOpensItsListing() {
        val feed = openFeed(start().last() as MapActivity)
        val list = descendants(feed.window.decorView).filterIsInstance<RecyclerView>().first()
        val adapter = list.adapter as FeedAdapter
        val titles = (0 until adapter.itemCount).mapNotNull { (adapter.getFeedItem(it) as? FeedUIItem.FeedEventItem)?.title?.value }
        assertEquals(listOf("Listing favorited", "New listings for Homes in Boulder", "New Contact", "Boost your listing",
            "Market report", "Price reduced"), titles)

        // the first event's title, text and listing show on its card, one below the other; no debug server toggle
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        val title = AppHost.shownWithText(card, "Listing favorited")!!
        assertTrue(AppHost.apart(title, AppHost.shownWithText(card, "Ann Lee favorited a listing at 1200 Pine St")!!))
        assertTrue(AppHost.apart(title, AppHost.shownWithText(card, "$875,000")!!))
        assertFalse(feed.findViewById<View>(R.id.fab).isShown)
        AppHost.save(feed)

        // a tap on the first event's card (1200 Pine St, favorited)
        descendants(list.findViewHolderForAdapterPosition(0)!!.itemView).filterIsInstance<MaterialCardView>().first().performClick()
        idle()
        val details = shadowOf(feed).nextStartedActivity
        assertEquals(ListingDetailsActivity::class.java.name, details.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals("1001", details.getParcelableExtra<HomeAnnotation>("com.aldevex.ANNOTATION")!!.mls)
    }

    @Test
    fun aFeedPushReloadsTheFeedWhereItWasScrolledTo() {
        val feed = openFeed(start().last() as MapActivity)
        val list = descendants(feed.window.decorView).filterIsInstance<RecyclerView>().first()
        val adapter = list.adapter as FeedAdapter
        val layout = list.layoutManager as LinearLayoutManager
        list.scrollToPosition(5) // down to the last event
        idle()
        val first = layout.findFirstVisibleItemPosition()
        val before = adapter.getFeedItem(first)
        assertTrue(first > 0)
        // a feed push reloads the feed, with the same events: the list stays where it was scrolled to
        Robolectric.buildService(FcmListenerService::class.java).create().get().onMessageReceived(
            RemoteMessage(Bundle().apply { putString("target", "ACTIVITY_FEED"); putString("event", "{\"id\": \"ev-7\"}") })
        )
        assertTrue(AppHost.waitFor { adapter.getFeedItem(first) !== before })
        idle()
        assertEquals(first, layout.findFirstVisibleItemPosition())
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    fun onATabletTheRailsActivityShowsTheFeedAndAnEventOpensItsListing() {
        val main = start().last() as MapActivity
        AppHost.tap(main.findViewById(R.id.navigation_menu), "Activity")
        val feed = open(shadowOf(main).nextStartedActivity).also { idle() }
        AppHost.tap(feed.window.decorView, "Listing favorited")
        assertEquals(ListingDetailsActivity::class.java.name, shadowOf(feed).nextStartedActivity.component!!.className)
    }

    @Test
    fun theThirdOpeningOffersNotificationsWhoseSettingIsSavedOnTheServer() {
        // a spinner reports its selection after layout, with its row, as on a phone (the dark mode drop-down reads it)
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val main = start().last() as MapActivity
        // from its third opening the feed offers its notifications (once: earlier tests in this process may have counted)
        val feed = generateSequence { openFeed(main) }.take(3).first { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true } as ActivityFeedActivity
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppHost.shows(offer.window!!.decorView, "Turn on notifications")) // it says what it offers
        // the in-app setting is off, so the offer opens the settings
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val feedFragment = feed.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.filterIsInstance<ActivityFeedFragment>().single()
        val sheet = feedFragment.childFragmentManager.findFragmentByTag("settings_dialog") as SettingsDialogFragment
        val settings = sheet.childFragmentManager.findFragmentById(R.id.settings_fragment) as SettingsFragment
        val key = settings.getString(R.string.settings_notifications_activity_key)
        val switch = settings.findPreference<SwitchPreferenceCompat>(key)!!
        val row = (0 until settings.listView.childCount).map { settings.listView.getChildAt(it) }
            .first { it.findViewById<TextView>(android.R.id.title)?.text == switch.title }
        val shown = row.findViewById<SwitchCompat>(androidx.preference.R.id.switchWidget) // the row's switch shows its state
        assertTrue(shown.isShown && !shown.isChecked)
        row.performClick()
        idle()
        assertTrue(switch.isChecked && shown.isChecked)
        val saved = runBlocking { BaseApplication.app.apolloClient.query(GetNotificationPreferencesQuery()).execute() }
        assertTrue(saved.data!!.agent!!.account!!.notificationPreferences!!.all { it!!.enabled == true })

        // the Appearance row's drop-down lists the night modes; Dark is stored and applied: the screens turn dark (the
        // feed, recreated, draws a dark background), and Light turns them light again
        val title = settings.getString(R.string.settings_appearance_dark_mode_title)
        AppHost.tap(settings.listView, title)
        AppHost.tap(WindowManagerGlobal.getInstance().windowViews.last(), "Dark")
        assertTrue(AppHost.waitFor { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES })
        assertEquals("2", BaseApplication.getSharedPrefsValue().getString(feed.getString(R.string.settings_appearance_dark_mode_key), null))
        assertTrue(AppHost.waitFor { feedIsDark() })
        AppHost.tap(WindowManagerGlobal.getInstance().windowViews.last { AppHost.shows(it, title) }, title)
        AppHost.tap(WindowManagerGlobal.getInstance().windowViews.last(), "Light")
        assertTrue(AppHost.waitFor { !feedIsDark() })
    }

    /** Whether the feed's screen (the one the night mode recreated) draws its background dark. */
    private fun feedIsDark() = WindowManagerGlobal.getInstance().windowViews
        .firstNotNullOf { it.findViewById<View>(android.R.id.content)?.context as? ActivityFeedActivity }
        .let { AppHost.drawn(it) }.let { Color.luminance(it.getPixel(0, it.height - 1)) < 0.5 }

    /** The views under a view, level by level. */
    private fun descendants(view: View) = generateSequence(listOf(view)) { level -> level.flatMap { (it as? ViewGroup)?.children ?: emptySequence() } }
        .takeWhile { it.isNotEmpty() }.flatten()

    /** Taps the footer's Activity button and opens the screen it starts. */
    private fun openFeed(main: MapActivity): Activity {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.btn_footer_activity_feed
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ActivityFeedActivity::class.java.name, intent.component!!.className)
        return open(intent).also { idle() }
    }
}
