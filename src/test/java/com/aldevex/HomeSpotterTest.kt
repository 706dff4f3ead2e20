package com.aldevex

import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import com.aldevex.AppHost.idle
import com.aldevex.activities.HomeSpotterActivity
import com.aldevex.activities.MapActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSensor

/**
 * The AR view (HomeSpotterActivity) from the result list's spot button, on the host's back camera and its
 * compass sensors: the listings near the device's fix from the listing search.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeSpotterTest : StandInTest() {

    @Test
    fun theArViewShowsTheListingsNearTheDevice() {
        // the phone's back camera and its compass (magnetic field and accelerometer)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        val magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(magnetic)
        sensors.addSensor(accelerometer)

        val main = AppHost.start().last() as MapActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.btn_list
        idle()
        AppHost.described(main.window.decorView, "Spot homes").performClick()
        idle()
        val ar = AppHost.open(shadowOf(main).nextStartedActivity) as HomeSpotterActivity
        idle()

        // the phone held upright, its camera turned to the west (98 degrees left of north), where listing 1001 lies
        val heading = Math.toRadians(-98.0)
        repeat(80) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 9.81f, 0f)).build())
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic,
                floatArrayOf((-20 * sin(heading)).toFloat(), -40f, (-20 * cos(heading)).toFloat())).build())
        }
        idle()
        AppHost.save(ar)

        // over the camera's picture the view marks the listing there (its mark beside its address, "1200 Pine St"); a tap on
        // the mark (taps over the screen until one meets it) opens the pager of the listings' cards
        val overlay = ar.findViewById<View>(R.id.overlay_view)
        val pager = pagers(overlay).single()
        taps@ for (y in 0 until overlay.height step 6) for (x in 0 until overlay.width step 6) {
            AppHost.touch(overlay, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat())
            if (pager.visibility == View.VISIBLE) break@taps
        }
        idle()
        AppHost.save(ar)
        assertEquals(View.VISIBLE, pager.visibility)
        // the search's box around the fix (40.02, -105.27), widened to 1600 m (800 m each side), holds listings 1001 and
        // 1003 (1002 lies 1221 m north): the card shown is the tapped 1001, its neighbours (either way) 1003
        val addresses = pager.children.map { card -> listOf("1200 Pine St", "88 Canyon Blvd #4").single { AppHost.shows(card, it) } }.toList()
        assertEquals("1200 Pine St", addresses[pager.currentItem])
        assertEquals(setOf("1200 Pine St", "88 Canyon Blvd #4"), addresses.toSet())
        val card = pager.getChildAt(pager.currentItem)
        // the card's address has room beside its photo; its price shows once
        assertEquals(1, AppHost.shownWithText(card, "1200 Pine St")!!.lineCount)
        assertEquals(1, ArrayList<View>().also { card.findViewsWithText(it, "$875,000", View.FIND_VIEWS_WITH_TEXT) }.count { it.isShown })

        // a rotation rebuilds the AR view: the camera thread of the view it leaves ends, so they don't pile up
        val cameraThreads = { Thread.getAllStackTraces().keys.count { it.name == "CameraHandlerThread" && it.isAlive } }
        val threads = cameraThreads()
        ar.recreate()
        idle()
        assertTrue(AppHost.waitFor { cameraThreads() == threads })
    }

    private fun pagers(v: View): List<ViewPager> = when (v) {
        is ViewPager -> listOf(v)
        is ViewGroup -> v.children.flatMap { pagers(it) }.toList()
        else -> emptyList()
    }
}
