package com.aldevex

import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.aldevex.AppHost.idle
import com.aldevex.activities.MapActivity
import com.aldevex.db.network.NetworkLogResponse
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qualevan.beagle.Beagle
import com.qualevan.beagle.modules.TextInputModule
import com.qualevan.beagle.modules.TextModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import state.SuccessState

/**
 * Developer tools: the map legend's multi-finger taps turn on the debug menu's advanced tools; the menu's
 * "Send Report" writes the network log (HAR) and uploads it to the server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DevToolsTest : StandInTest() {
    @Test
    fun theLegendsTapsEnableTheToolsAndSendReportUploadsTheNetworkLog() {
        val main = AppHost.start().last() as MapActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.btn_list
        idle()
        main.findViewById<View>(R.id.btn_info).performClick()
        idle()
        val legend = main.supportFragmentManager.findFragmentByTag("MapLegendFragment") as androidx.fragment.app.DialogFragment
        val markers = (legend.view ?: legend.dialog!!.window!!.decorView).findViewById<View>(R.id.marker_container)
        // eight taps of a second finger
        val now = SystemClock.uptimeMillis()
        val pointers = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(2) { MotionEvent.PointerCoords().apply { x = 20f + 40 * it; y = 20f } }
        markers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        repeat(8) {
            markers.dispatchTouchEvent(MotionEvent.obtain(now, now + it * 100, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick() // Enable
        idle()
        assertTrue(Beagle.modules.any { it is TextInputModule }) // the base URLs are offered

        Beagle.modules.filterIsInstance<TextModule>().single { it.text == "Send Report" }.onItemSelected!!()
        idle()
        val sent = main.networkLogViewModel.uiState.value!!.peekContent() as SuccessState
        assertEquals(1, (sent.data as NetworkLogResponse).token)
        val har = main.filesDir.listFiles { f -> f.name.endsWith(".har") }!!.single().readText()
        assertTrue(har.contains("/listing/search"))
    }
}
