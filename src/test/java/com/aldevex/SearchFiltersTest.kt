package com.aldevex

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.rows
import com.aldevex.AppHost.start
import com.aldevex.AppHost.touch
import com.aldevex.activities.MapActivity
import com.aldevex.fragments.MraMapFragment
import com.aldevex.maps.PolygonDrawView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polygon
import map.GoogleMapFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.StandInServer

/**
 * Search from the main screen: a typed search's suggestion, the filter drawer's fields, and an area drawn
 * with the map's draw tool, each narrowing the listings that the map and list show; zoomed in, the parcel boundaries.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchFiltersTest {
    /**
     * Set in startServer before every test and stopped in stopServer after it, so no server
     * outlives a test.
     */
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun aTypedQuerysSuggestionRunsItsSearch() {
        val main = start().last() as MapActivity
        val search = main.findViewById<SearchView>(R.id.toolbarSearch)
        // The query text field gets focus before the query is set.
        search.findViewById<View>(androidx.appcompat.R.id.search_src_text).requestFocus()
        search.setQuery("boul", false)
        idle()
        val suggestions = main.findViewById<RecyclerView>(R.id.search_suggestions_recycler_view)
        assertEquals(1, suggestions.adapter!!.itemCount) // the city Boulder
        val row = suggestions.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row.height in 1 until suggestions.height) // a row, not the whole list
        row.performClick()
        idle()
        // the Boulder listings: not the Louisville one that the map's region held
        assertEquals(listOf("1001", "1002", "1003", "1004"), rows(main).sorted())
    }

    @Test
    fun aPriceRangeFromTheFilterDrawerNarrowsTheResult() {
        val main = start().last() as MapActivity
        AppHost.tapToolbarAction(main, "Filter")
        idle()
        AppHost.save(main)
        // the drawer shows its criteria rows and, below them, its search button
        val fields = main.findViewById<LinearLayout>(R.id.search_criteria_fields)
        val price = fields.children.first { texts(it).contains("Price") }
        // The first argument is the failure message: shown's chain of views with their visibility
        // and size, to tell which ancestor hid the row.
        assertTrue(shown(price), price.isShown && price.height > 0)
        val search = main.findViewById<View>(R.id.btn_search)
        assertTrue(shown(search), texts(search).contains("Search homes") && search.isShown && search.height > 0)
        price.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val max = dialog.findViewById<Spinner>(R.id.second_range_value_spinner)!!
        // Selects the maximum spinner's position whose item reads exactly $700,000; first throws
        // if the spinner has no such item.
        max.setSelection((0 until max.count).first { max.getItemAtPosition(it).toString() == "$700,000" })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // a finger on the search button's label
        touch(search, MotionEvent.ACTION_DOWN, search.width / 2f, search.height / 2f)
        // The up event at the same centre point completes the touch, so the search runs from it
        // rather than from performClick.
        touch(search, MotionEvent.ACTION_UP, search.width / 2f, search.height / 2f)
        idle()
        // With the $700,000 maximum, only 1003 and 1004 remain; sorting makes the check
        // independent of result order.
        assertEquals(listOf("1003", "1004"), rows(main).sorted())
    }

    @Test
    fun aShapeDrawnOnTheMapLimitsTheResultToIt() {
        val main = start().last() as MapActivity
        val map = (main.supportFragmentManager.findFragmentByTag(MraMapFragment.tag) as GoogleMapFragment).mMapView
        val apply = main.findViewById<View>(R.id.btn_draw_tool_apply)
        assertFalse(apply.isShown) // the draw bar shows only once drawing starts
        main.findViewById<View>(R.id.map_draw_tool_button).performClick()
        idle()
        assertTrue(apply.isShown)
        var center: android.graphics.Point? = null
        // The callback runs once the map is ready, so center is set only after the following
        // idle(); the projection turns the coordinate into screen pixels.
        map.getMapAsync { center = it.projection.toScreenLocation(LatLng(39.978, -105.132)) } // 17 Mountain View Rd
        idle()
        // a finger draws a small square around the listing
        val draw = (map.parent as ViewGroup).let { frame -> (0 until frame.childCount).map(frame::getChildAt).first { it is PolygonDrawView } }
        // center!! fails if the map callback has not run yet.
        val (x, y) = center!!.x.toFloat() to center!!.y.toFloat()
        touch(draw, MotionEvent.ACTION_DOWN, x - 6, y - 6)
        // Starting at the top-left corner (x-6, y-6), the moves go along the top edge to (x+6,
        // y-6), down the right edge, back along the bottom edge and up the left edge to the start.
        // The result is a square 12 pixels wide around the point.
        for ((dx, dy) in listOf(0 to -6, 6 to -6, 6 to 0, 6 to 6, 0 to 6, -6 to 6, -6 to 0, -6 to -6))
            touch(draw, MotionEvent.ACTION_MOVE, x + dx, y + dy)
        touch(draw, MotionEvent.ACTION_UP, x - 6, y - 6)
        // Applying the drawn shape reruns the search, and only 1005 lies inside it.
        apply.performClick()
        idle()
        assertEquals(listOf("1005"), rows(main))
    }

    @Test
    fun zoomedInTheMapDrawsTheParcelBoundaries() {
        val main = start().last() as MapActivity
        var map: GoogleMap? = null
        (main.supportFragmentManager.findFragmentByTag(MraMapFragment.tag) as GoogleMapFragment).mMapView.getMapAsync { map = it }
        idle()
        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(40.019, -105.279), 18f)) // a span under 0.005 degrees
        idle()
        // the stand-in's parcel of 1001, the one in that view
        val drawn = ReflectionHelpers.getField<List<Polygon>>(map, "polygons").single()
        assertEquals(LatLng(40.0187, -105.2794), drawn.points.first())
    }

    /**
     * Collects TextView texts depth-first through a view tree. A TextView's text is taken whole,
     * and other non-group views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    /**
     * Walks from the view up through its parents while they are Views, writing each as
     * class#id:visibility/widthxheight, joined with " < ".
     */
    private fun shown(v: View): String = generateSequence(v) { it.parent as? View }.joinToString(" < ") { "${it.javaClass.simpleName}#${it.id}:${it.visibility}/${it.width}x${it.height}" }
}
