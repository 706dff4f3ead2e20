/*
 * Exercises the drawer's feedback dialog, the Terms of use page and the tablet Contact us form
 * against a StandInServer started before each test and stopped after it. Each test reaches its
 * screen through the drawer or, on a tablet, the rail's More pane. Refused input is checked on
 * screen and by the server receiving nothing; accepted input is checked in what the server
 * recorded.
 */
package com.aldevex

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import com.aldevex.activities.MapActivity
import com.aldevex.activities.WebActivity
import com.aldevex.fragments.AppFeedbackFragment
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer

/**
 * Contact us and feedback from the main screen's drawer: the feedback dialog refuses empty feedback and sends written
 * feedback to mraAppFeedbackUrl; the legal pages open in the app's web view. On a tablet the navigation rail's More
 * opens the account pane, whose Contact us form refuses an empty field and sends a filled one (a phone has no Contact us).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun feedbackIsRefusedEmptyAndSentWithText() {
        val main = AppHost.start().last() as MapActivity
        AppHost.drawerButton(main, "Send feedback").performClick()
        AppHost.idle()

        val dialog = (main.supportFragmentManager.findFragmentByTag(AppFeedbackFragment.TAG) as AppFeedbackFragment).dialog!!
        val feedback = dialog.findViewById<TextInputLayout>(R.id.app_feedback_wrapper)
        val submit = dialog.findViewById<Button>(R.id.submit_button)
        // With the field empty the click leaves the dialog open and puts an error on its input
        // layout.
        submit.performClick()
        assertEquals("Please enter your feedback", feedback.error)

        // The text has spaces on both sides; the server gets it trimmed, followed by a newline and
        // a version line.
        feedback.editText!!.setText("  The map could show school districts.  ")
        submit.performClick()
        AppHost.idle()
        AppHost.idle()
        // single() fails unless exactly one feedback arrived.
        assertTrue(server.feedback().single().startsWith("The map could show school districts.\nVersion: "))
    }

    @Test
    fun theTermsOfUseOpenInTheAppsWebView() {
        val main = AppHost.start().last() as MapActivity
        AppHost.drawerButton(main, "Terms of use").performClick()
        // On a phone the contact info view holds no Contact us entry.
        assertFalse(AppHost.shows(main.findViewById(R.id.contact_info_view), "Contact us"))
        AppHost.idle()
        val page = shadowOf(main).nextStartedActivity
        // The page opens in the app's own WebActivity, whose web view loads the server's terms
        // page.
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        val web = AppHost.open(page).findViewById<WebView>(R.id.web_view)
        assertEquals("http://localhost:8480/pages/terms", shadowOf(web).lastLoadedUrl)
    }

    /**
     * The qualifiers select the tablet layout, which has the navigation rail and the account pane.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    fun onATabletContactUsRefusesAnEmptyFieldAndSendsTheForm() {
        val main = AppHost.start().last() as MapActivity
        val rail = main.findViewById<View>(R.id.navigation_menu)
        AppHost.tap(rail, "More")
        val pane = main.findViewById<View>(R.id.user_account_view)
        // The pane that More opens must not overlap the rail.
        assertTrue(AppHost.apart(rail, pane))
        assertFalse(main.findViewById<View>(R.id.map_views_container).isShown) // the pane lies in the map and list's place
        AppHost.save(main)
        AppHost.tap(pane, "Contact us")
        val form = main.findViewById<View>(R.id.contact_form)
        AppHost.type(form, "Email", "buyer@example.com")
        AppHost.type(form, "Your question", "Is 1001 still for sale?")
        // With Name empty, the submit is refused in an alert saying all fields are required. Once
        // the alert's neutral button dismisses it, the server still has no request.
        AppHost.tap(form, "Submit")
        val refused = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.all_fields_required), shadowOf(refused).message.toString())
        refused.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(server.requests().isEmpty())

        // type returns the field it filled, which is kept to watch for the form being cleared.
        val name = AppHost.type(form, "Name", "Ann Buyer")
        AppHost.tap(form, "Submit")
        // sent in the background: once the stand-in has it, the form is cleared and thanks the user
        assertTrue(AppHost.waitFor { name.text.isEmpty() })
        val sent = server.requests().single()
        // The request's name, email_address and message fields carry the three typed values.
        assertEquals(listOf("Ann Buyer", "buyer@example.com", "Is 1001 still for sale?"), listOf("name", "email_address", "message").map { sent.get(it).asString })
        // Every editable field among the form's touchable views is empty again.
        assertEquals(listOf("", "", ""), form.touchables.filterIsInstance<EditText>().map { it.text.toString() })
        assertEquals("Thank you", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        AppHost.save(main)
    }
}
