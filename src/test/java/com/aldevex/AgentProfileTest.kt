package com.aldevex

import android.content.DialogInterface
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
import com.aldevex.fragments.EditProfileFragment
import com.aldevex.fragments.FragmentUtils
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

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

    @Test
    fun anAgentEditsTheirProfileFromTheProfilesEditButton() {
        val main = start().last() as MapActivity
        // signed in as an agent (the role its sign-in keeps), branded to the agent a101
        BaseApplication.getSharedPrefs().edit().putString("role", "agent").commit()
        val app = RuntimeEnvironment.getApplication()
        AppHost.open(Intent(Intent.ACTION_VIEW, Uri.parse("aldevex://launch?agent_id=a101")).setClassName(app, SplashActivity::class.java.name))
        idle()
        main.findViewById<View>(R.id.agent_info_container).performClick()
        idle()
        val profile = FragmentUtils.findFragment<AgentProfileFragment>(main.supportFragmentManager, AgentProfileFragment.TAG)!!.requireView()
        val edit = profile.findViewById<View>(R.id.btn_edit_profile)
        assertTrue(edit.isShown)
        edit.performClick()
        idle()
        val form = FragmentUtils.findFragment<EditProfileFragment>(main.supportFragmentManager, "EditProfileFragment")!!.requireView()
        AppHost.save(main)
        val lastName = form.findViewById<TextInputLayout>(R.id.last_name_wrapper).editText!!
        assertEquals("Lopez", lastName.text.toString())
        lastName.setText("Lopez-Reyes")
        form.findViewById<View>(R.id.btn_edit_profile).performClick() // save
        idle()
        // the server's answer: the success message, whose OK ends the editing
        val done = ShadowAlertDialog.getLatestAlertDialog()!!
        assertEquals(app.getString(R.string.edit_profile_success_title), shadowOf(done).title.toString())
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // the profile, opened again from the drawer's agent header, shows the saved name
        main.findViewById<View>(R.id.agent_info_container).performClick()
        idle()
        val shown = FragmentUtils.findFragment<AgentProfileFragment>(main.supportFragmentManager, AgentProfileFragment.TAG)!!.requireView()
        assertEquals("Maria Lopez-Reyes", shown.findViewById<TextView>(R.id.agent_name).text.toString())
    }
}
