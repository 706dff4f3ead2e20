package com.aldevex

import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import com.aldevex.AppHost.idle
import com.aldevex.activities.HomeSpotterActivity
import com.aldevex.activities.MapActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSensor

/**
 * Job 24: the AR view (HomeSpotterActivity) from the result list's spot button, on the host's back camera and its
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
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))

        val main = AppHost.start().last() as MapActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.btn_list
        idle()
        main.findViewById<View>(R.id.btn_map_spot).performClick()
        idle()
        val ar = AppHost.open(shadowOf(main).nextStartedActivity) as HomeSpotterActivity
        idle()
        AppHost.save(ar)
        val pager = pagers(ar.window.decorView).single()
        // in the search's box around the fix (40.02, -105.27), widened to 1600 m: the listings 1001, 1002 and 1003
        assertEquals(3, pager.adapter!!.count)
    }

    private fun pagers(v: View): List<ViewPager> = when (v) {
        is ViewPager -> listOf(v)
        is ViewGroup -> v.children.flatMap { pagers(it) }.toList()
        else -> emptyList()
    }
}
