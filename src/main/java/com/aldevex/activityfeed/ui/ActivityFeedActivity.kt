package com.aldevex.activityfeed.ui

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.aldevex.R

/**
 * Shows the activity feed on its own screen, e.g. from a feed notification or the main screen's
 * feed button. The feed and the screens it opens (web application, contact, share dialog) are the
 * destinations of activity_feed_nav_graph; the intent's "eventJson" (the event to open the feed
 * at) becomes the feed fragment's notificationJson argument.
 */
class ActivityFeedActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.fragment_container
        setContentView(container)
        if (savedInstanceState == null) {
            val args = ActivityFeedFragmentArgs(intent.getStringExtra("eventJson")).toBundle()
            val navHost = NavHostFragment.create(R.navigation.activity_feed_nav_graph, args)
            supportFragmentManager.beginTransaction()
                .replace(container.id, navHost)
                .setPrimaryNavigationFragment(navHost)
                .commit()
        }
    }
}
