/*
 * Exercises commute times against the server StandInTest provides. addPlace opens the commute
 * screen from the map, fills in a name and an address, and saves the place. The first test applies
 * the place, then checks the stored place, its reachable area and the map camera. The second opens
 * a listing through ListingDetailsTest.openListing and reads the place's travel time on the
 * listing's commute widget.
 */
package com.aldevex

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.start
import com.aldevex.activities.MapActivity
import com.aldevex.commute.CommuteTimeManager
import com.aldevex.fragments.CommuteTimeFragment
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MraMapFragment
import com.google.android.gms.maps.model.CameraPosition
import map.GoogleMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Commute time, from the map's commute button: a place added by its address, its reachable area on the map, its travel time on a listing of the results. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommuteTimeTest : StandInTest() {
    @Test
    fun aPlaceAddedByAddressShowsItsReachableAreaOnTheMap() {
        val main = start().last() as MapActivity
        val commute = addPlace(main, "Office", "1777 Broadway, Boulder")
        val place = CommuteTimeManager.getInstance().getCommuteTimesList().last() // the manager outlives a test
        assertEquals("1777 Broadway, Boulder", place.address)
        // The place's latitude comes from its address and must match within 1e-6.
        assertEquals(40.0176, place.latitude, 1e-6)
        // its row opens expanded, its editors under their headings
        assertTrue(AppHost.shows(commute, "Type of transportation") && AppHost.shows(commute, "Arrival time"))

        commute.findViewById<View>(R.id.btn_apply_commutes).performClick()
        idle()
        AppHost.save(main)
        // the stand-in's 30-minute drive at a kilometre a minute: 30 km around the place, and the map moves to it
        val area = place.polygonBounds!!
        // A degree of latitude is about 111 km, so 30 km adds 30 / 111 ≈ 0.2703 degrees. The
        // area's north edge is then near 40.2879, within 1e-3.
        assertEquals(40.0176 + 30 / 111.0, area.maxLatitude, 1e-3)
        // The getMapAsync callback stores the camera position. idle() runs before the read, and
        // the !! fails if the callback never ran.
        var camera: CameraPosition? = null
        (main.supportFragmentManager.findFragmentByTag(MraMapFragment.tag) as GoogleMapFragment).mMapView.getMapAsync { camera = it.cameraPosition }
        idle()
        // The camera only has to be within 0.01 degrees of the place.
        assertEquals(40.0176, camera!!.target.latitude, 0.01)
        assertTrue(place.hasPolygons())
        // opened again, the list shows the place's row collapsed, with no heading or rush-hour toggle under it
        main.findViewById<View>(R.id.btn_commute_time).performClick()
        idle()
        AppHost.save(main)
        assertTrue(AppHost.shows(main.window.decorView, "1777 Broadway, Boulder"))
        // shownWithText returns null when no shown view has the text, so neither editor heading
        // nor the toggle's state shows.
        assertTrue(listOf("Duration", "OFF").all { AppHost.shownWithText(main.window.decorView, it) == null })
    }

    @Test
    fun aPlaceShowsItsTravelTimeOnAListingOfTheResults() {
        val main = start().last() as MapActivity
        addPlace(main, "Work", "500 Main St, Longmont").findViewById<View>(R.id.btn_apply_commutes).performClick()
        idle()
        // The drive is measured from the applied place to the listing opened by its number.
        val details = ListingDetailsTest.openListing(main, "1001")
        // the stand-in's drive from Longmont to the listing at a kilometre a minute
        val widget = details.findViewById<View>(R.id.widget_commute_time).findViewById<TextView>(R.id.text)
        // The widget holds one line per place; lines() splits them so the place's line must match
        // whole.
        assertTrue(widget.text.toString(), widget.text.lines().contains("Work: 22 min"))
    }

    /** Adds a place on the commute screen that the map's commute button opens; returns the screen. */
    private fun addPlace(main: MapActivity, name: String, address: String): View {
        main.findViewById<View>(R.id.btn_commute_time).performClick()
        idle()
        // The commute screen is found by its tag; !! fails if the button did not add it.
        val commute = FragmentUtils.findFragment<CommuteTimeFragment>(main.supportFragmentManager, CommuteTimeFragment.TAG)!!.requireView()
        commute.findViewById<View>(R.id.btn_add_new_location).performClick()
        commute.findViewById<EditText>(R.id.commute_address_name_edit_text).setText(name)
        commute.findViewById<EditText>(R.id.commute_location_edit_text).setText(address)
        // The save button wraps an inner R.id.button, which is the view clicked.
        commute.findViewById<View>(R.id.btn_save_location).findViewById<View>(R.id.button).performClick()
        idle()
        return commute
    }
}
