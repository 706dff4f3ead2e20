/*
 * Builds a bare container and then, on the first creation only, bumps the launch count and
 * installs a NavHostFragment for the feed graph with the notification event as its start argument.
 * On recreation the fragment manager restores the host, so neither the count nor the host is
 * touched again.
 */
package com.aldevex.activityfeed.ui

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.aldevex.R
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil

/**
 * Shows the activity feed on its own screen, e.g. from a feed notification or the main screen's
 * feed button. The feed and the screens it opens (web application, contact, share dialog) are the
 * destinations of activity_feed_nav_graph; the intent's "eventJson" (the event to open the feed
 * at) becomes the feed fragment's notificationJson argument. Each opening counts as a launch of the
 * feed (ActivityFeedNotificationUtil's feed_launched_count): the feed is new until its first launch,
 * and from the third on the feed offers to turn its notifications on.
 */
class ActivityFeedActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.fragment_container
        setContentView(container)
        // This is skipped when restoring state, so a rotation neither counts as another launch nor
        // stacks a second nav host.
        if (savedInstanceState == null) {
            val launched = ActivityFeedNotificationUtil.getFeedLaunchedCount()
            launched.storeValue(launched.valueOrDefault() + 1)
            val args = ActivityFeedFragmentArgs(intent.getStringExtra("eventJson")).toBundle()
            val navHost = NavHostFragment.create(R.navigation.activity_feed_nav_graph, args)
            // setPrimaryNavigationFragment lets the host handle back presses first, so back pops
            // feed destinations before the activity itself closes.
            supportFragmentManager.beginTransaction()
                .replace(container.id, navHost)
                .setPrimaryNavigationFragment(navHost)
                .commit()
        }
    }
}
