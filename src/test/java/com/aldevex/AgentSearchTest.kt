/*
 * Opens the roster search from the main screen's find-agent button, then checks the agents the
 * list's adapter holds at each step. It checks the full roster, a query with no match shown as
 * text, a name filter that leaves one agent, and a tap on that row that opens the agent's card
 * dialog. Every step idles the host's clock first, so the search has run and the list has rebound
 * before an assertion reads it.
 */
package com.aldevex

import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapters.RosterAgentAdapter
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.start
import com.aldevex.activities.MapActivity
import com.aldevex.fragments.AgentDetailsDialogFragment
import com.aldevex.fragments.AgentSearchFragment
import com.aldevex.fragments.FragmentUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Find an agent, from the main screen's drawer: the roster, searched by name, and an agent's card. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgentSearchTest : StandInTest() {
    @Test
    fun searchingTheRosterByNameListsThatAgentWhoseCardOpens() {
        val main = start().last() as MapActivity
        main.findViewById<TextView>(R.id.btn_find_agent).performClick()
        idle()
        val search = FragmentUtils.findFragment<AgentSearchFragment>(main.supportFragmentManager, AgentSearchFragment.TAG)!!.requireView()
        val list = search.findViewById<RecyclerView>(R.id.agent_list)
        // The names come from the adapter's agents, not from row views, so rows that are not yet
        // laid out still count.
        assertEquals(listOf("Dana Ruiz", "Maria Lopez", "David Chen", "Sarah Miller"), names(list))

        // a search that finds nobody says so
        (search.findViewById<ViewGroup>(R.id.agent_search_progress_edit_text).getChildAt(0) as EditText).setText("nobody")
        idle()
        assertTrue(AppHost.shows(search, "No agents found"))

        (search.findViewById<ViewGroup>(R.id.agent_search_progress_edit_text).getChildAt(0) as EditText).setText("chen")
        idle()
        assertEquals(listOf("David Chen"), names(list))

        // Child 0 is the first bound row; after the filter it is the only agent left, so the click
        // opens that agent's card.
        list.getChildAt(0).performClick()
        idle()
        AppHost.save(main)
        assertNotNull(FragmentUtils.findFragment(main.supportFragmentManager, AgentDetailsDialogFragment.TAG))
    }

    /**
     * The adapter cast fails the test if the list is bound to any other adapter.
     */
    private fun names(list: RecyclerView) = (list.adapter as RosterAgentAdapter).agents.map { it.name }
}
