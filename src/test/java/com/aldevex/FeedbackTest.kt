package com.aldevex

import android.webkit.WebView
import android.widget.Button
import com.aldevex.activities.MapActivity
import com.aldevex.activities.WebActivity
import com.aldevex.fragments.AppFeedbackFragment
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

/**
 * Contact us and feedback from the main screen's drawer: the feedback dialog refuses empty feedback and sends written
 * feedback to mraAppFeedbackUrl; the legal pages open in the app's web view.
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
        submit.performClick()
        assertEquals("Please enter your feedback", feedback.error)

        feedback.editText!!.setText("  The map could show school districts.  ")
        submit.performClick()
        AppHost.idle()
        AppHost.idle()
        assertTrue(server.feedback().single().startsWith("The map could show school districts.\nVersion: "))
    }

    @Test
    fun theTermsOfUseOpenInTheAppsWebView() {
        val main = AppHost.start().last() as MapActivity
        AppHost.drawerButton(main, "Terms of use").performClick()
        AppHost.idle()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        val web = AppHost.open(page).findViewById<WebView>(R.id.web_view)
        assertEquals("http://localhost:8480/pages/terms", shadowOf(web).lastLoadedUrl)
    }
}
