/*
 * Opens the list and then the map legend, and checks that a shake would show the debug menu. It
 * then calls the Send Report entry's handler directly. The network log view model must then hold a
 * success, and the app's files must hold exactly one HAR file that records the listing search.
 */
package com.aldevex

import android.view.View
import com.aldevex.AppHost.idle
import com.aldevex.activities.MapActivity
import com.aldevex.db.network.NetworkLogResponse
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qualevan.beagle.Beagle
import com.qualevan.beagle.modules.TextModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import state.SuccessState

/**
 * Developer tools: with the map legend open (the list's info button), a shake shows the debug menu, whose
 * "Send Report" writes the network log (HAR) and uploads it to the server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DevToolsTest : StandInTest() {
    @Test
    fun sendReportFromTheLegendsDebugMenuUploadsTheNetworkLog() {
        val main = AppHost.start().last() as MapActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.btn_list
        idle()
        main.findViewById<View>(R.id.btn_info).performClick()
        idle()
        assertTrue(Beagle.behavior.shakingToShowEnabledSelector(main))

        // single() fails unless exactly one text module reads Send Report; its handler is invoked
        // without showing the menu.
        Beagle.modules.filterIsInstance<TextModule>().single { it.text == "Send Report" }.onItemSelected!!()
        idle()
        val sent = main.networkLogViewModel.uiState.value!!.peekContent() as SuccessState
        // The upload's answer carries token 1, and listFiles must return exactly one .har file.
        assertEquals(1, (sent.data as NetworkLogResponse).token)
        val har = main.filesDir.listFiles { f -> f.name.endsWith(".har") }!!.single().readText()
        assertTrue(har.contains("/listing/search"))
    }
}
