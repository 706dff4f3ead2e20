/*
 * Exercises saved searches through the main screen's UI. saveSearch runs a typed search's first
 * suggestion and saves it, signing in first if no session is logged in. openSavedSearches opens
 * the drawer's list, and names reads that list's adapter items back. Each test starts a fresh app,
 * saves one search, then deletes, opens, edits or replaces it, and checks the list, the map's
 * criteria, the rows or the status bar's count. shown finds the last fragment of a type anywhere
 * in the fragment tree, and content reaches its views whether it shows as a screen or a dialog;
 * idle() follows nearly every click so the posted work has run.
 */
package com.aldevex

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.listings.SessionHelper
import com.aldevex.AppHost.drawerButton
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.rows
import com.aldevex.AppHost.start
import com.aldevex.activities.MapActivity
import com.aldevex.adapters.PropertyRecyclerAdapter
import com.aldevex.fragments.AccountLoginDialogFragment
import com.aldevex.fragments.EditSearchCriteriaFragment
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MraMapFragment
import com.aldevex.fragments.SaveSearchDialogFragment
import com.aldevex.fragments.SavedSearchesFragment
import com.aldevex.fragments.SignInDialogFragment
import com.aldevex.models.SavedSearch
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import com.aldevex.widgets.ProgressButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Saved searches from the main screen: its Save Search button saves the current search (asking to sign
 * in first), and the drawer's Saved searches lists, opens, edits and deletes them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SavedSearchesTest : StandInTest() {
    @Test
    fun aSavedSearchIsListedAndGoesWhenDeleted() {
        val main = start().last() as MapActivity
        saveSearch(main, "boul", "Boulder homes")

        var list = openSavedSearches(main)
        assertEquals(listOf("Boulder homes"), names(list))
        assertTrue(AppHost.apart(list.getChildAt(0).findViewById(R.id.name), list.getChildAt(0).findViewById(R.id.description)))

        // Edit mode is switched on from the fragment's edit button. The row's control found with
        // the text Delete is clicked, and the alert that follows is accepted with its positive
        // button.
        shown<SavedSearchesFragment>(main).requireView().findViewById<View>(R.id.btn_edit).performClick()
        idle()
        AppHost.described(list.getChildAt(0), "Delete").performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The same ListView is read again: its adapter has dropped the deleted search without the
        // screen being reopened.
        assertEquals(emptyList<String>(), names(list))

        // Popping the back stack and opening the drawer's list afresh checks that the deletion
        // outlasts that screen instance.
        main.supportFragmentManager.popBackStackImmediate()
        list = openSavedSearches(main)
        assertEquals(emptyList<String>(), names(list))
    }

    @Test
    fun openingASavedSearchRunsItOnTheMap() {
        val main = start().last() as MapActivity
        saveSearch(main, "boul", "Boulder homes")
        // A second search replaces the saved one so that opening the saved one changes the map's
        // search visibly; only 1005 is listed in between.
        AppHost.searchFirstSuggestion(main, "louis")
        assertEquals(listOf("1005"), rows(main))

        val list = openSavedSearches(main)
        list.performItemClick(list.getChildAt(0), 0, 0)
        idle()
        // the map's search is the saved one again (the list screen over it holds no rows meanwhile)
        val criteria = ViewModelProvider(main)[SearchSuggestionsViewModel::class.java].criteria.value
        // A query of Boulder means the saved search, not the later one, is now the map's search
        // criteria.
        assertEquals("Boulder", criteria.searchItem.query)
    }

    @Test
    fun backFromAnOpenedSavedSearchTheListAndMapShowItsListings() {
        val main = start().last() as MapActivity
        saveSearch(main, "boul", "Boulder homes")
        // The saved search's rows are recorded before another search replaces them, so they can be
        // compared after coming back.
        val saved = rows(main)
        AppHost.searchFirstSuggestion(main, "louis")
        val list = openSavedSearches(main)
        list.performItemClick(list.getChildAt(0), 0, 0)
        idle()
        // the toolbar's back button closes the saved searches over the main screen
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single { it.isShown }.performClick()
        idle()
        AppHost.save(main)
        assertEquals(saved, rows(main))
        val map = main.supportFragmentManager.findFragmentByTag(MraMapFragment.tag) as MraMapFragment
        // Every annotation the list's adapter holds must have a marker on the shown map, so the
        // list and the map agree.
        assertTrue(map.requireView().isShown && annotations(main).all { map.findMarker(it) != null })
    }

    @Test
    fun aNewSearchAfterASavedOneCanBeSaved() {
        val main = start().last() as MapActivity
        saveSearch(main, "boul", "Boulder homes")
        val save = main.findViewById<View>(R.id.save_search_button)
        // Right after a save the Save Search button is gone; a different search brings it back.
        assertEquals(View.GONE, save.visibility)
        AppHost.searchFirstSuggestion(main, "louis")
        assertEquals(View.VISIBLE, save.visibility)
    }

    @Test
    fun anEditedSearchIsListedUnderItsNewName() {
        val main = start().last() as MapActivity
        saveSearch(main, "boul", "Boulder homes")
        val list = openSavedSearches(main)
        shown<SavedSearchesFragment>(main).requireView().findViewById<View>(R.id.btn_edit).performClick()
        idle()
        list.performItemClick(list.getChildAt(0), 0, 0)
        idle()
        val edit = shown<EditSearchCriteriaFragment>(main).content()
        edit.findViewById<TextView>(R.id.saved_search_name_edit).text = "Boulder, daily"
        // As in saveSearch, the click goes to the inner view with id button inside the
        // ProgressButton.
        edit.findViewById<ProgressButton>(R.id.btn_save).findViewById<View>(R.id.button).performClick()
        idle()

        // All fragments are popped so that the drawer's list is opened from scratch.
        FragmentUtils.popAllFragments(main.supportFragmentManager)
        val listed = openSavedSearches(main)
        assertEquals(listOf("Boulder, daily"), names(listed))
        // the filter field at the top says what it filters; a name that no search has lists none
        AppHost.type(shown<SavedSearchesFragment>(main).requireView(), main.getString(R.string.saved_search_filter_hint), "lake")
        // The filtering is awaited with waitFor rather than one idle; the assertion fails if
        // waitFor returns false.
        assertTrue(AppHost.waitFor { names(listed).isEmpty() })
    }

    @Test
    fun aSavedNeighbourhoodSearchLoadsItsOutlineThenSearchesInsideIt() {
        val main = start().last() as MapActivity
        // the neighbourhood suggestion is saved with its outline's URL, not the outline
        saveSearch(main, "downtown", "Downtown homes")
        val list = openSavedSearches(main)
        list.performItemClick(list.getChildAt(0), 0, 0)
        idle()
        AppHost.save(main)
        // the download dialog loaded the outline, which holds two of Boulder's listings (1001, 1003)
        val count = main.findViewById<ViewGroup>(R.id.status_bar_header).findViewById<TextView>(R.id.left_text).text.toString()
        assertEquals(main.resources.getQuantityString(R.plurals.properties_found, 2, 2), count)
    }

    /**
     * Searches the typed text's first suggestion and saves that search under the name with its Save Search button;
     * the first save asks to sign in (ann@example.com).
     */
    private fun saveSearch(main: MapActivity, query: String, name: String) {
        AppHost.searchFirstSuggestion(main, query)
        main.findViewById<View>(R.id.save_search_button).performClick()
        idle()
        // Sign-in happens only without a logged-in session, so a later save in the same run goes
        // straight to the save dialog.
        if (!SessionHelper.isLoggedIn()) {
            shown<AccountLoginDialogFragment>(main).content().findViewById<View>(R.id.btn_account_login).performClick()
            idle()
            val signIn = shown<SignInDialogFragment>(main).content()
            signIn.findViewById<TextView>(R.id.email_address).text = "ann@example.com"
            signIn.findViewById<TextView>(R.id.password).text = "secret"
            signIn.findViewById<ProgressButton>(R.id.btn_login).findViewById<View>(R.id.button).performClick()
            idle()
        }
        // The save dialog is looked up after the optional sign-in. A daily frequency is chosen,
        // saved through the ProgressButton's inner button, and the dialog's done button is then
        // clicked.
        val dialog = shown<SaveSearchDialogFragment>(main).content()
        dialog.findViewById<TextView>(R.id.saved_search_name).text = name
        dialog.findViewById<View>(R.id.frequency_daily).performClick()
        dialog.findViewById<ProgressButton>(R.id.btn_save).findViewById<View>(R.id.button).performClick()
        idle()
        dialog.findViewById<View>(R.id.btn_done).performClick()
        idle()
    }

    private fun openSavedSearches(main: MapActivity): ListView {
        drawerButton(main, main.getString(R.string.saved_searches)).performClick()
        idle()
        // The list is the ListView with Android's standard list id inside the last
        // SavedSearchesFragment's view.
        return shown<SavedSearchesFragment>(main).requireView().findViewById(android.R.id.list)
    }

    /**
     * Names come from the adapter, not from child views, so rows that are not laid out are counted
     * too; each item must be a SavedSearch.
     */
    private fun names(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as SavedSearch).name }

    private fun annotations(main: MapActivity) =
        (main.findViewById<RecyclerView>(R.id.property_recycler_view).adapter as PropertyRecyclerAdapter).annotations

    /**
     * reified lets filterIsInstance<T> work inside the inline function. last takes the final match
     * in all's order, and it throws NoSuchElementException when no fragment of type T is present.
     */
    private inline fun <reified T : Fragment> shown(main: MapActivity): T = all(main.supportFragmentManager.fragments).filterIsInstance<T>().last()

    /** A screen's views: its own, or its dialog's when it shows as an alert. */
    private fun DialogFragment.content(): View = view ?: dialog!!.window!!.decorView

    /**
     * Each level's own fragments come first, then the child fragments of each one, found
     * recursively.
     */
    private fun all(fragments: List<Fragment>): List<Fragment> = fragments + fragments.flatMap { all(it.childFragmentManager.fragments) }
}
