/*
 * Two Robolectric tests drive the main screen through AppHost, calling idle() after each tap so
 * queued work settles before the next lookup or assertion. Branding is read back through
 * AgentBranding.isAppBranded() rather than from any screen, so it is checked right after the agent
 * is set and again after the removal prompt. The first test stops and restarts the inherited
 * server so that the prompt's text request, and then its Remove request, go unanswered. The second
 * drives the same prompt with the server up and expects the brand to be removed.
 */
package com.aldevex

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.agent2.AgentBranding
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.start
import com.aldevex.activities.MapActivity
import com.aldevex.activities.SplashActivity
import com.aldevex.fragments.AgentDetailsDialogFragment
import com.aldevex.fragments.AgentProfileFragment
import com.aldevex.fragments.AgentSearchFragment
import com.aldevex.fragments.BrandPromptDialogFragment
import com.aldevex.fragments.FragmentUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

/** Branding to an agent through the launch link an agent shares, and the agent's profile from the drawer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgentProfileTest : StandInTest() {
    @Test
    fun aLaunchLinkBrandsTheAppToTheAgentWhoseProfileOpensFromTheDrawer() {
        val main = start().last() as MapActivity
        val app = RuntimeEnvironment.getApplication()
        // setClassName makes the view intent explicit, so the launch link is handled by
        // SplashActivity itself while the main screen is already open.
        AppHost.open(Intent(Intent.ACTION_VIEW, Uri.parse("aldevex://launch?agent_id=a101")).setClassName(app, SplashActivity::class.java.name))
        idle()
        assertTrue(AgentBranding.isAppBranded())

        main.findViewById<View>(R.id.agent_info_container).performClick()
        idle()
        val profile = FragmentUtils.findFragment<AgentProfileFragment>(main.supportFragmentManager, AgentProfileFragment.TAG)!!.requireView()
        AppHost.save(main)
        assertEquals("Maria Lopez", profile.findViewById<TextView>(R.id.agent_name).text.toString())
        // the user stays a consumer, whom the profile offers to remove the agent, not to edit the profile
        assertTrue(profile.findViewById<View>(R.id.btn_remove_preferred_agent).isShown)
        assertFalse(AppHost.shows(profile, "Edit profile"))

        // the server does not answer the prompt's texts: nothing is asked, the prompt goes away
        val remove = profile.findViewById<Button>(R.id.btn_remove_preferred_agent)
        val fragment = FragmentUtils.findFragment<AgentProfileFragment>(main.supportFragmentManager, AgentProfileFragment.TAG)!!
        // Looks the prompt up anew on each call, so it yields null both when the dialog fragment
        // is gone and when it holds no dialog.
        fun prompt() = (fragment.childFragmentManager.findFragmentByTag(BrandPromptDialogFragment::class.java.simpleName) as DialogFragment?)?.dialog
        // With the server stopped before the first tap, the prompt's texts never arrive, and the
        // assertion below expects no prompt to remain.
        server.stop()
        remove.performClick()
        idle()
        assertNull(prompt())
        // the server does not answer the prompt's Remove: the prompt goes away, the agent stays
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
        remove.performClick()
        idle()
        val ok = prompt()!!.findViewById<TextView>(R.id.prompt_button_okay)
        assertEquals("Remove", ok.text.toString())
        server.stop()
        ok.performClick()
        idle()
        assertNull(prompt())
        assertTrue(AgentBranding.isAppBranded())
        // Started again so the server is running when the test ends, as it was when the test
        // began.
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    @Test
    fun removingTheAgentFromItsProfileUnbrandsTheApp() {
        val main = start().last() as MapActivity
        // the user picks an agent in Find an agent: the agent's card brands the app to that agent
        main.findViewById<TextView>(R.id.btn_find_agent).performClick()
        idle()
        val search = FragmentUtils.findFragment<AgentSearchFragment>(main.supportFragmentManager, AgentSearchFragment.TAG)!!.requireView()
        (search.findViewById<ViewGroup>(R.id.agent_search_progress_edit_text).getChildAt(0) as EditText).setText("lopez")
        idle()
        // After the search text is set to "lopez", the first row of the agent list is tapped,
        // which opens that agent's details card.
        search.findViewById<RecyclerView>(R.id.agent_list).getChildAt(0).performClick()
        idle()
        val card = FragmentUtils.findFragment<AgentDetailsDialogFragment>(main.supportFragmentManager, AgentDetailsDialogFragment.TAG)!!
        // The button is looked up in the fragment's own view when it has one, else in its dialog's
        // window, so the lookup works however the fragment is shown.
        val set = (card.view ?: card.requireDialog().window!!.decorView).findViewById<Button>(R.id.btn_set_as_agent)
        assertEquals("Set as my agent", set.text.toString())
        assertTrue(set.isShown)
        set.performClick()
        idle()
        assertTrue(AgentBranding.isAppBranded())
        main.findViewById<View>(R.id.agent_info_container).performClick()
        idle()
        val profile = FragmentUtils.findFragment<AgentProfileFragment>(main.supportFragmentManager, AgentProfileFragment.TAG)!!
        val remove = profile.requireView().findViewById<Button>(R.id.btn_remove_preferred_agent)
        assertEquals("Remove as my agent", remove.text.toString())
        assertTrue(remove.isShown)
        // Unlike the first test, the server is up here, so this tap shows the prompt filled with
        // the server's texts.
        remove.performClick()
        idle()

        // the prompt asks, with the server's texts; its Remove unbrands the app
        val prompt = (profile.childFragmentManager.findFragmentByTag(BrandPromptDialogFragment::class.java.simpleName) as DialogFragment).requireDialog()
        AppHost.save(main)
        assertEquals("Remove your agent?", prompt.findViewById<TextView>(R.id.prompt_title).text.toString())
        val ok = prompt.findViewById<TextView>(R.id.prompt_button_okay)
        assertEquals("Remove", ok.text.toString())
        assertTrue(AppHost.apart(prompt.findViewById(R.id.prompt_button_cancel), ok, 8))
        ok.performClick()
        idle()
        assertFalse(AgentBranding.isAppBranded())
    }
}
