package com.aldevex.activityfeed.ui

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.aldevex.R

/**
 * Shows the activity feed on its own screen, e.g. from a feed notification or the main screen's
 * feed button. The intent's extras ("eventJson": the event to open the feed at) are handed to the
 * feed fragment as its arguments.
 */
class ActivityFeedActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.fragment_container
        setContentView(container)
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, "com.aldevex.activityfeed.ui.ActivityFeedFragment")
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(container.id, fragment).commit()
        }
    }
}
