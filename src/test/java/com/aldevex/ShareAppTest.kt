/*
 * Starts the app, opens the share screen from the main screen's drawer and taps its post button,
 * then checks the chooser intent that the activity was asked to start, together with the share
 * intent wrapped inside it. The server of the StandInTest base runs for the whole test, and the
 * subject and text asserted are the ones it serves.
 */
package com.aldevex

import android.content.Intent
import android.view.View
import com.aldevex.activities.MapActivity
import com.aldevex.fragments.ShareAppFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Share this app from the main screen's drawer with chat on: the share screen's post button sends the brand's texts from the server to the share sheet. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareAppTest : StandInTest() {
    @Test
    fun postOnlineOpensTheShareSheetWithTheBrandsLinkAndMessage() {
        val main = AppHost.start().last() as MapActivity
        AppHost.drawerButton(main, "Share this app").performClick()
        AppHost.idle()
        val share = main.supportFragmentManager.findFragmentByTag(ShareAppFragment.TAG) as ShareAppFragment
        AppHost.save(main)
        // The click goes to the inner view with id button inside btn_post_online, not to the outer
        // view.
        share.dialog!!.findViewById<View>(R.id.btn_post_online).findViewById<View>(R.id.button).performClick()
        AppHost.idle()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("The Demo Realty app", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Search homes with us in the Demo Realty app: http://localhost:8480/pages/app", sent.getStringExtra(Intent.EXTRA_TEXT))
    }
}
