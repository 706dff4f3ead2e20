package com.aldevex

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.agent2.AgentBranding
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.start
import com.aldevex.activities.MapActivity
import com.aldevex.activities.SplashActivity
import com.aldevex.fragments.AgentProfileFragment
import com.aldevex.fragments.FragmentUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Branding to an agent through the launch link an agent shares, and the agent's profile from the drawer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgentProfileTest : StandInTest() {
    @Test
    fun aLaunchLinkBrandsTheAppToTheAgentWhoseProfileOpensFromTheDrawer() {
        val main = start().last() as MapActivity
        val app = RuntimeEnvironment.getApplication()
        AppHost.open(Intent(Intent.ACTION_VIEW, Uri.parse("aldevex://launch?agent_id=a101")).setClassName(app, SplashActivity::class.java.name))
        idle()
        assertTrue(AgentBranding.isAppBranded())

        main.findViewById<View>(R.id.agent_info_container).performClick()
        idle()
        val profile = FragmentUtils.findFragment<AgentProfileFragment>(main.supportFragmentManager, AgentProfileFragment.TAG)!!.requireView()
        AppHost.save(main)
        assertEquals("Maria Lopez", profile.findViewById<TextView>(R.id.agent_name).text.toString())
    }
}
