package com.aldevex

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import androidx.core.view.children
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.rows
import com.aldevex.AppHost.start
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.activities.MapActivity
import com.aldevex.adapters.PropertyRecyclerAdapter
import com.aldevex.fragments.AccountLoginDialogFragment
import com.aldevex.fragments.MyAccountDialogFragment
import com.aldevex.fragments.SignInDialogFragment
import com.aldevex.http.LoginService
import com.aldevex.listingdetails.views.FormUserInputField
import com.aldevex.listingdetails.views.SchoolRatingView
import com.aldevex.models.Login
import com.aldevex.widgets.ProgressButton
import com.aldevex.widgets.ProgressTextView
import app.listings.HiddenListingManager
import app.listings.SessionHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import standin.StandInServer

/**
 * A listing's details page, opened from the main screen's result list: the page the stand-in builds
 * from the listing, its request forms, its favourite button.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [AccountsTest.UncomposedView::class], instrumentedPackages = ["androidx.compose.ui.platform"])
class ListingDetailsTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() {
        server.stop()
        HiddenListingManager.getInstance().clear() // the next test starts the app anew: no hidden listing is kept
    }

    @Test
    fun aListingOpenedFromTheSearchShowsItsPriceAndAddress() {
        val details = openListing("1003")
        assertEquals("$435,000", details.findViewById<TextView>(R.id.header_price).text.toString())
        assertEquals("88 Canyon Blvd #4", details.findViewById<TextView>(R.id.header_address).text.toString())
        // the header's commute time and the photo counter lie apart
        assertTrue(AppHost.apart(details.findViewById(R.id.header_travel_time), details.findViewById(R.id.image_count_text)))
        // titled by its property type (the brand's type that the listing's pt indexes), its status in bold
        val title = details.findViewById<TextView>(R.id.title).text as Spanned
        assertEquals("Condo Active", title.toString())
        val bold = title.getSpans(0, title.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals("Active", title.subSequence(title.getSpanStart(bold), title.getSpanEnd(bold)).toString())
        // signed out, the footer's Chat opens the chat's onboarding, which offers the ways to sign in
        AppHost.tap(details.findViewById(R.id.footer_container), details.getString(R.string.chat_title))
        var onboarding: Intent? = null
        assertTrue(AppHost.waitFor { shadowOf(details).nextStartedActivity?.also { onboarding = it } != null })
        val screen = AppHost.open(onboarding!!)
        assertTrue(AppHost.waitFor { AppHost.shows(screen.window.decorView, "Phone") })
        AppHost.save(screen)
    }

    @Test
    fun requestInfoIsRefusedWithAnEmptyEmailAndSentWithOne() {
        val details = openListing("1001")
        val form = details.findViewById<ViewGroup>(R.id.request_more_info_container)
        val fields = form.children.filterIsInstance<FormUserInputField>().toList() // name, email, phone, message
        val email = fields[1].findViewById<EditText>(android.R.id.input)
        val submit = form.children.filterIsInstance<ProgressTextView>().single()

        submit.performClick()
        idle()
        assertTrue(server.requests().isEmpty())
        assertEquals(View.VISIBLE, fields[1].findViewById<View>(android.R.id.text1).visibility)

        email.setText("buyer@example.com")
        submit.performClick()
        idle()
        val request = server.requests().single()
        assertEquals(listOf("buyer@example.com", "1001", "request_info"), listOf(request["email_address"], request["mls"], request["request_type"]).map { it.asString })
        assertNotNull(details.findViewById(R.id.submission_successful_text))
    }

    @Test
    fun aShowingIsRefusedWithoutADayAndSentForTheDayPicked() {
        val details = openListing("1001")
        val showingTab = details.findViewById<View>(R.id.btn_request_showing) // the Request widget's second tab
        assertTrue(showingTab.isShown)
        showingTab.performClick()
        idle()
        val form = details.findViewById<ViewGroup>(R.id.request_a_showing_container)
        form.children.filterIsInstance<FormUserInputField>().map { it.findViewById<EditText>(android.R.id.input) }
            .single { it.hint?.toString() == "Email" }.setText("buyer@example.com")

        // the submit button's label is its text switcher's text (the host's shadow TextSwitcher shows another child than a phone's)
        val submit = form.children.filterIsInstance<ProgressTextView>()
            .single { button -> button.findViewById<ViewGroup>(R.id.text_switcher).children.any { (it as TextView).text.toString() == "Request a Showing" } }
        assertTrue(submit.isShown)
        submit.performClick()
        idle()
        assertTrue(server.requests().isEmpty())
        assertNotNull(AppHost.shownWithText(form, "Please pick a day"))

        AppHost.tap(form, "Preferred day")
        val days = ShadowPopupMenu.getLatestPopupMenu().menu
        val day = days.getItem(1).title.toString() // tomorrow
        days.performIdentifierAction(days.getItem(1).itemId, 0)
        idle()
        assertNotNull(AppHost.shownWithText(form, day))
        submit.performClick()
        idle()
        val request = server.requests().single()
        assertEquals(listOf("request_showing", "1001", day, "Best Available", "buyer@example.com"),
            listOf("request_type", "mls", "date", "time", "email_address").map { request[it].asString })
        assertNotNull(AppHost.shownWithText(form, "Thank you! The listing agent will be in touch soon."))
        AppHost.save(details)
    }

    @Test
    fun aFavouriteAsksForALoginThenIsStoredForTheAccount() {
        val details = openListing("1002")
        val save = AppHost.described(details.window.decorView, "Save")
        save.performClick()
        idle()
        val prompt = details.supportFragmentManager.fragments.filterIsInstance<AccountLoginDialogFragment>().single()
        // the prompt offers Register and Cancel besides Sign in
        listOf("Register", "Cancel").forEach { assertTrue(AppHost.shownWithText(prompt.view ?: prompt.dialog!!.window!!.decorView, it)!!.height > 0) }

        // the stored account logs in as the sign-in screen does
        var login: Login? = null
        Thread { login = LoginService().verifyLogin("ann@example.com", "secret") }.apply { start(); join() }
        SessionHelper.saveSession("ann@example.com", "secret", null, login!!, false)
        save.performClick()
        idle()
        assertTrue(save.isSelected)
        Thread { login = LoginService().verifyLogin("ann@example.com", "secret") }.apply { start(); join() }
        assertTrue("1002" in login!!.favorites)
        // a tap removes it; a tap while that removal is under way adds nothing, so it shows unsaved as the account holds it
        save.performClick()
        save.performClick()
        idle()
        assertFalse(save.isSelected)
        Thread { login = LoginService().verifyLogin("ann@example.com", "secret") }.apply { start(); join() }
        assertFalse("1002" in login!!.favorites)

        // the footer's Chat shows the recent conversations to send the listing to, of the account signed in,
        // over the page (beside the rows only the sheet's background shows), each person a finger's size, the names apart
        AppHost.tap(details.findViewById(R.id.footer_container), details.getString(R.string.chat_title))
        val sheet = details.findViewById<View>(R.id.chat_with_container)
        assertTrue(sheet.isShown)
        assertTrue(AppHost.waitFor { AppHost.shows(sheet, "Jo Park") })
        val (new, sam, jo) = listOf("New", "Sam Ortiz", "Jo Park").map { AppHost.shownWithText(sheet, it)!! }
        assertTrue(AppHost.apart(new, sam, 8) && AppHost.apart(sam, jo, 8))
        assertTrue((sam.parent as View).findViewById<View>(R.id.avatar).width >= 48 * details.resources.displayMetrics.density)
        val beside = Rect().also { (jo.parent as View).getGlobalVisibleRect(it) }
        val screen = AppHost.drawn(details)
        AppHost.save(details)
        assertEquals(1, (beside.right until screen.width).flatMap { x -> (beside.top until beside.bottom).map { screen.getPixel(x, it) } }.distinct().size)
    }

    @Test
    fun aHiddenListingLeavesTheListAndACitySearchUntilSignOut() {
        val main = start().last() as MapActivity
        val details = openListing(main, "1002")
        val hide = AppHost.described(details.window.decorView, "Hide")
        hide.performClick()
        idle()
        // hiding asks for a login: the stored account signs in
        val login = details.supportFragmentManager.fragments.filterIsInstance<AccountLoginDialogFragment>().single()
        (login.view ?: login.dialog!!.window!!.decorView).findViewById<View>(R.id.btn_account_login).performClick()
        idle()
        val signIn = details.supportFragmentManager.fragments.filterIsInstance<SignInDialogFragment>().single().let { it.view ?: it.dialog!!.window!!.decorView }
        signIn.findViewById<TextView>(R.id.email_address).text = "ann@example.com"
        signIn.findViewById<TextView>(R.id.password).text = "secret"
        signIn.findViewById<ProgressButton>(R.id.btn_login).findViewById<View>(R.id.button).performClick()
        idle()
        // a tap hides it; a tap while that hide is under way unhides nothing, so it shows hidden as the account holds it
        hide.performClick()
        hide.performClick()
        idle()
        assertTrue(hide.isSelected)
        // a tap unhides it; a tap while that is under way hides nothing, so it shows unhidden; a last tap hides it
        hide.performClick()
        hide.performClick()
        idle()
        assertFalse(hide.isSelected)
        hide.performClick()
        idle()
        assertTrue(hide.isSelected)

        // back on the main screen (the toolbar's up button) the list drops it, and a search of its city leaves it out
        val toolbar = details.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().first().performClick()
        assertTrue(details.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        shadowOf(main).receiveResult(details.intent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        idle()
        assertFalse("1002" in rows(main))
        AppHost.searchFirstSuggestion(main, "boul")
        assertEquals(listOf("1001", "1003", "1004"), rows(main).sorted())

        // signed out from My Account (the drawer's Hidden homes; its delete button is a compose view, measured empty),
        // a search of its zip code shows it again and its page doesn't mark it hidden
        AppHost.drawerButton(main, main.getString(R.string.my_account_hidden_homes)).performClick()
        idle()
        AppHost.tap(main.supportFragmentManager.findFragmentByTag(MyAccountDialogFragment.TAG)!!.requireView(), main.getString(R.string.logout))
        assertFalse(SessionHelper.isLoggedIn())
        AppHost.searchFirstSuggestion(main, "80304")
        assertEquals(listOf("1002"), rows(main))
        assertFalse(AppHost.described(openListing(main, "1002").window.decorView, "Hide").isSelected)
    }

    @Test
    fun aSchoolsRatingFitsItsRowOnTheLocationTab() {
        val details = openListing("1001")
        AppHost.tap(details.window.decorView, "LOCATION")
        idle()
        val school = AppHost.shownWithText(details.window.decorView, "Whittier Elementary")!!.parent as ViewGroup
        val rating = school.children.filterIsInstance<SchoolRatingView>().single()
        assertTrue("rating ${rating.width}px in a row of ${school.width}px", rating.width in 1..school.width)
    }

    @Test
    fun shareSendsTheListingsLinkWithTheBrandsSubject() {
        val details = openListing("1001")
        AppHost.described(details.window.decorView, "Share").performClick()
        val started = shadowOf(details).nextStartedActivity
        @Suppress("DEPRECATION")
        val share = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: started
        assertEquals("A home you may like (MLS#: 1001)", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("http://localhost:8480/listing/page/1001"))
    }

    /** The start, then the listing opened from the result list. */
    private fun openListing(mls: String): ListingDetailsActivity = openListing(start().last() as MapActivity, mls)

    companion object {
        /** Opens the listing from the main screen's result list, as a user taps its row, and waits for its details. */
        fun openListing(main: MapActivity, mls: String): ListingDetailsActivity {
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.btn_list
            idle()
            val list = main.findViewById<RecyclerView>(R.id.property_recycler_view)
            val adapter = list.adapter as PropertyRecyclerAdapter
            val position = adapter.annotations.indexOfFirst { it.mls == mls } + adapter.itemCount - adapter.annotations.size // after the sort header
            list.scrollToPosition(position)
            idle()
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            idle()
            val details = AppHost.open(shadowOf(main).nextStartedActivity) as ListingDetailsActivity
            idle()
            AppHost.save(details)
            return details
        }
    }
}
