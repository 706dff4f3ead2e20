/*
 * Turns the debug menu's runtime-config switch on and then off, and checks the effects: the main
 * screen's region text changes and a runtime brand file appears in the app's files directory, then
 * goes. Both switch calls look up the same SwitchModule by id and call its change handler
 * directly, so the menu itself is never opened. The idle() after each call lets the resulting work
 * finish before the screen and the file are read.
 */
package com.aldevex

import android.widget.TextView
import com.aldevex.AppHost.idle
import com.aldevex.activities.MapActivity
import com.qualevan.beagle.Beagle
import com.qualevan.beagle.modules.SwitchModule
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The debug menu's runtime-config switch: on, the main screen's texts come from the server's strings and
 * the brand's settings from the server's runtime brand file. (A class of its
 * own: the debug menu keeps the screen it was shown on for the rest of a JVM's tests.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RuntimeConfigTest : StandInTest() {
    @Test
    fun theMenusRuntimeConfigSwitchBringsTheServersStrings() {
        val main = AppHost.start().last() as MapActivity
        // single throws if the menu has no switch with this id, or more than one.
        Beagle.modules.filterIsInstance<SwitchModule>().single { it.id == "debug_enable_runtime_config" }.onValueChanged(true)
        idle()
        assertEquals("Outside the Boulder area", main.findViewById<TextView>(R.id.outside_coordinate_region).text.toString())
        // the brand's runtime settings, downloaded beside the app's files; switched off, they go
        val runtimeBrand = File(main.filesDir, "brand-runtime.xml")
        assertTrue(runtimeBrand.readText().contains("\"mraCustomerShortCode\""))
        Beagle.modules.filterIsInstance<SwitchModule>().single { it.id == "debug_enable_runtime_config" }.onValueChanged(false)
        idle()
        assertFalse(runtimeBrand.exists())
    }
}
