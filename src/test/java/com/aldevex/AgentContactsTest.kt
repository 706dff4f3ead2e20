/*
 * Robolectric tests of an agent's contacts, run against a StandInServer started before each test
 * and stopped after it. openContacts signs up as agent a100, restarts the app and opens My
 * Contacts from the drawer. The tests then move through the list, a contact's detail and the
 * create and edit forms. screen always reads the nav host's current destination fragment, and the
 * text and EditText helpers walk the view tree depth-first in child order. Saving goes through the
 * toolbar's save menu item and an idle, so navigation has finished before the next screen is
 * checked.
 */
package com.aldevex

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.AppHost.idle
import com.aldevex.contacts.ui.ContactDetailCreateFragment
import com.aldevex.contacts.ui.ContactDetailEditFragment
import com.aldevex.contacts.ui.ContactDetailFragment
import com.aldevex.contacts.ui.ContactsActivity
import com.aldevex.contacts.ui.ContactsListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/**
 * An agent's contacts over GraphQL, from the main screen's drawer (My Contacts) to the list, a contact's
 * detail, and the create and edit forms, against the stand-in server's contacts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgentContactsTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Signed up as the agent a100 through the onboarding, the app's next start (whose start-up service signs the agent
     * in and refreshes its agent) keeps the agent; from its main screen, the drawer's My Contacts.
     */
    private fun openContacts(): ContactsActivity {
        AppHost.signUpAsAgent()
        val map = AppHost.start().last()
        // The restarted app must keep the agent's id and role in shared preferences, which shows
        // that the start-up sign-in kept the agent.
        assertEquals("a100", BaseApplication.getSharedPrefs().getString("agentId", null))
        assertEquals("agent", BaseApplication.getSharedPrefs().getString("role", null))
        AppHost.drawerButton(map, "My Contacts").performClick()
        // Waits for the drawer's next started screen and opens it as the contacts activity,
        // failing if no screen started.
        val contacts = AppHost.open(AppHost.waitForNextScreen(map)!!) as ContactsActivity
        idle()
        return contacts
    }

    /**
     * The nav host's primary navigation fragment is the destination now on screen, and the tests
     * identify each step by its type.
     */
    private fun ContactsActivity.screen(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /**
     * EditTexts count as TextViews, so a form's typed values appear among the texts.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Child order decides the result's order, which the create test relies on when it unpacks the
     * form's fields.
     */
    private fun edits(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun ContactsActivity.save() {
        // Saves through the toolbar's menu item, as a tap on the action would, then idles so the
        // request and navigation finish.
        shadowOf(this).clickMenuItem(R.id.btn_save)
        idle()
    }

    @Test
    fun aCreatedContactIsInTheList() {
        val contacts = openContacts()
        // The texts are passed as the failure message, so a failed check shows what the list did
        // hold.
        assertTrue(texts(contacts.screen().requireView()).toString(), texts(contacts.screen().requireView()).contains("Ben Carter"))
        // the list's title lies apart from the back arrow
        assertTrue(AppHost.apart(AppHost.shownWithText(contacts.window.decorView, "My contacts")!!, AppHost.described(contacts.window.decorView, "Navigate up")))

        contacts.findViewById<View>(R.id.fab).performClick()
        idle()
        val form = contacts.screen()
        assertTrue(form.toString(), form is ContactDetailCreateFragment)
        // Takes the first three EditTexts in tree order as first name, last name and email. The
        // line throws if the form has fewer than three.
        val (first, last, email) = edits(form.requireView())
        // an email alone is a change: backing out keeps the form and asks to save it; with no name, its Save keeps the form
        assertTrue(email.isShown)
        email.setText("cora@example.com")
        // With only an email entered, back does not leave. The same form instance stays on screen
        // and the save prompt shows.
        contacts.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(contacts.screen().toString(), contacts.screen() === form)
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt?.isShowing == true && AppHost.shows(prompt.window!!.decorView, "Your changes have not been saved. Save them now?"))
        // Save on the prompt closes it but keeps the form, because the name is still empty.
        AppHost.tap(prompt.window!!.decorView, "Save")
        assertFalse(prompt.isShowing)
        assertTrue(contacts.screen().toString(), contacts.screen() === form)
        first.setText("Cora")
        last.setText("Lane")
        contacts.save()

        // the saved contact shows on its detail; back at the list, it is listed
        assertTrue(contacts.screen().toString(), contacts.screen() is ContactDetailFragment)
        assertTrue(texts(contacts.screen().requireView()).toString(), texts(contacts.screen().requireView()).contains("Cora Lane"))
        contacts.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(contacts.screen() is ContactsListFragment)
        assertTrue(texts(contacts.screen().requireView()).toString(), texts(contacts.screen().requireView()).contains("Cora Lane"))
    }

    @Test
    fun anEditedPhoneShowsOnItsDetail() {
        val contacts = openContacts()
        val list = recycler(contacts.screen().requireView())!!
        // findContainingItemView walks up from the matched text to its row in the list.
        val row = list.findContainingItemView(textView(list, "Ben Carter"))!!
        // a long press (this build has no long-press action on a row) leaves the list as it is
        assertFalse(row.performLongClick())
        idle()
        assertTrue(texts(list).contains("Ben Carter"))
        row.performClick()
        idle()
        assertTrue(contacts.screen() is ContactDetailFragment)
        // Only digits are compared, so any formatting passes: for example, "(303) 555-0142"
        // filters to 3035550142.
        assertTrue(texts(contacts.screen().requireView()).toString(), texts(contacts.screen().requireView()).any { it.filter(Char::isDigit) == "3035550142" })

        AppHost.tapToolbarAction(contacts, "Edit") // the detail's Edit in its toolbar
        assertTrue(contacts.screen() is ContactDetailEditFragment)
        // single throws unless exactly one field holds the old number.
        edits(contacts.screen().requireView()).single { it.text.contains("3035550142") }.setText("3035550177")
        contacts.save()

        // The message joins the screen and its texts, so a save that stays on the form shows why.
        assertTrue(contacts.screen().toString() + texts(contacts.screen().requireView()), contacts.screen() is ContactDetailFragment)
        val shown = texts(contacts.screen().requireView())
        assertTrue(shown.toString(), shown.any { it.filter(Char::isDigit) == "3035550177" })
        assertFalse(shown.toString(), shown.any { it.filter(Char::isDigit) == "3035550142" })
    }

    /**
     * Depth-first: returns the view itself if it is a RecyclerView, otherwise the first one found
     * in its children in order.
     */
    private fun recycler(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { recycler(g.getChildAt(it)) } }

    /**
     * Searches the children first, and runCatching turns a subtree with no match into null so the
     * next child is tried. If nothing matches, the view itself is returned when it is a TextView
     * with exactly this text, and otherwise NoSuchElementException names the text.
     */
    private fun textView(view: View, text: String): View = (view as? ViewGroup)?.let { group ->
        (0 until group.childCount).firstNotNullOfOrNull { runCatching { textView(group.getChildAt(it), text) }.getOrNull() }
    } ?: view.takeIf { it is TextView && it.text.toString() == text } ?: throw NoSuchElementException(text)
}
