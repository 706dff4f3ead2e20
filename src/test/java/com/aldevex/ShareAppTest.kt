package com.aldevex

import android.content.Intent
import com.aldevex.activities.MapActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

/** Share this app from the main screen's drawer: the brand's share texts from the server, in the system's share sheet. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareAppTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun shareThisAppOpensTheShareSheetWithTheBrandsLinkAndMessage() {
        val main = AppHost.start().last() as MapActivity
        AppHost.drawerButton(main, "Share this app").performClick()
        AppHost.idle()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("The Demo Realty app", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Search homes with us in the Demo Realty app: http://localhost:8480/pages/app", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
