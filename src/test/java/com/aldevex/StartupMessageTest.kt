/*
 * Runs the app's start with a StandInServer up and checks the message that server serves. Among
 * all the dialogs Robolectric saw shown, the alert titled "What's new" must carry the server's
 * text, and its OK must lead to a VIEW intent for the server's page. The start must still end on
 * the main screen. The server is set up and torn down here just as StandInTest does it.
 */
package com.aldevex

import android.app.AlertDialog
import android.content.Intent
import com.aldevex.activities.MapActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The start's server messages: the stand-in's message shows as a dialog at the launcher, whose OK opens its URL. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartupMessageTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun aServerMessageShowsAtTheStartAndItsOkOpensItsUrl() {
        val reached = AppHost.start()
        // first throws if no shown AlertDialog has this title, so a missing message fails here
        // rather than at the text check.
        val message = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().first { shadowOf(it).title == "What's new" }
        assertEquals("Open houses now show on the map.", shadowOf(message).message)
        // answered with its OK ("Read more"): the URL opens in the browser, and the start goes on to the main screen
        val browse = AppHost.opened.first { it.action == Intent.ACTION_VIEW }
        assertEquals("http://localhost:8480/pages/whatsnew", browse.dataString)
        assertTrue(reached.last() is MapActivity)
    }
}
