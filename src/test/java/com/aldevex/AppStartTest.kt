package com.aldevex

import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.rows
import com.aldevex.AppHost.shows
import com.aldevex.AppHost.start
import com.aldevex.AppHost.touch
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.activities.MapActivity
import com.aldevex.activities.SplashActivity
import com.aldevex.fragments.MraMapFragment
import com.aldevex.fragments.PropertyListFragment
import com.aldevex.search.HomeAnnotation
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import map.GoogleMapFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import standin.StandInServer

/**
 * The program's start as its host runs it: the manifest's launcher (SplashActivity) with the stand-in
 * server up, then each service and screen it starts, to the main screen and its listing search.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * A new server for every test, on the default port that AppHost.start stores as the app's base
     * address.
     */
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun startsAtTheLauncherAndReachesTheMainScreenWithDataFromTheServer() {
        val reached = start()
        assertTrue(reached.first() is SplashActivity)
        assertTrue(reached.last() is MapActivity)
        // the start-up checks stored the mortgage rate that the stand-in server serves (0.0625)
        assertEquals(6.25f, BaseApplication.getSharedPrefsValue().getFloat("currentInterestRate", 0f), 0.001f)
    }

    @Test
    fun mainScreenListsTheListingsOfItsRegionAndASortChoiceReordersThem() {
        val main = start().last() as MapActivity
        // Tapping the bottom navigation's List item shows the list fragment, which must then not
        // be hidden.
        AppHost.tap(main.findViewById(R.id.bottom_navigation), "List")
        assertFalse(main.supportFragmentManager.findFragmentByTag(PropertyListFragment.TAG)!!.isHidden)
        // the sort button lies apart from the status bar's count and from Save Search, once the search's rows show
        val sort = main.findViewById<View>(R.id.btn_property_sort)
        val count = main.findViewById<View>(R.id.left_text)
        val saveSearch = main.findViewById<View>(R.id.save_search_button)
        // The result of waitFor is not asserted here; the assertion below reports each view's rect
        // through where when the views do not lie apart.
        AppHost.waitFor { rows(main).size == 5 && sort.isShown && count.isShown && saveSearch.isShown }
        AppHost.save(main)
        assertTrue(AppHost.where("sort" to sort, "count" to count, "Save Search" to saveSearch), AppHost.apart(sort, count) && AppHost.apart(sort, saveSearch))
        // the map opens over the market's zoom region around the device's fix: all but the Longmont listing, priciest first
        assertEquals(listOf("1002", "1005", "1001", "1004", "1003"), rows(main))

        main.findViewById<View>(R.id.btn_property_sort).performClick()
        val sortMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the menu's item 1.
        shadowOf(sortMenu).onMenuItemClickListener.onMenuItemClick(sortMenu.menu.getItem(1)) // Price (Low to High)
        idle()
        // The same five listings come in exactly the reverse of the price-descending order
        // asserted above.
        assertEquals(listOf("1003", "1004", "1001", "1005", "1002"), rows(main))
    }

    @Test
    fun draggingTheMapSearchesTheRegionItUncovers() {
        val main = start().last() as MapActivity
        assertFalse("1006" in rows(main))
        // a finger drags the map down, which uncovers the north (Longmont)
        val map = mapView(main)
        // Down at y 100, then moves in steps of 10 down to y 200, then up: a 100-pixel drag
        // downward, each event followed by 20 ms of looper time.
        touch(map, MotionEvent.ACTION_DOWN, 160f, 100f)
        for (y in 110..200 step 10) touch(map, MotionEvent.ACTION_MOVE, 160f, y.toFloat())
        touch(map, MotionEvent.ACTION_UP, 160f, 200f)
        idle()
        // 1006 is absent before the drag and present after it, so the drag is what brought it into
        // the rows.
        assertTrue("1006" in rows(main))
    }

    @Test
    fun tappingAMarkerShowsItsBalloonWhichOpensTheListing() {
        val main = start().last() as MapActivity
        val map = mapView(main)
        var point: Point? = null
        // The marker's screen point comes from the map's projection once the map is ready; the
        // idle lets the async callback set point before it is read.
        map.getMapAsync { point = it.projection.toScreenLocation(LatLng(39.978, -105.132)) } // 17 Mountain View Rd
        idle()
        touch(map, MotionEvent.ACTION_DOWN, point!!.x.toFloat(), point!!.y - 4f)
        touch(map, MotionEvent.ACTION_UP, point!!.x.toFloat(), point!!.y - 4f)
        idle()
        // The balloon is taken to be the map view's last child, the view added most recently.
        val balloon = map.getChildAt(map.childCount - 1)
        // the balloon shows the brand's fields (mraMapOverlayFieldList): price and address
        assertTrue(shows(balloon, "$980,000"))
        assertTrue(shows(balloon, "17 Mountain View Rd"))
        assertTrue(balloon.performClick())
        // nextStartedActivity is only the recorded intent; the check is on its class name and its
        // annotation extra, and no details screen is opened.
        val details = shadowOf(main).nextStartedActivity
        assertEquals(ListingDetailsActivity::class.java.name, details.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals("1005", (details.getParcelableExtra<HomeAnnotation>("com.aldevex.ANNOTATION"))!!.mls)
    }

    /**
     * Finds the map fragment under MraMapFragment's tag and casts it to GoogleMapFragment to reach
     * its map view; the cast fails if another fragment holds the tag.
     */
    private fun mapView(main: MapActivity) = (main.supportFragmentManager.findFragmentByTag(MraMapFragment.tag) as GoogleMapFragment).mMapView
}
