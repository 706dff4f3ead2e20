package com.aldevex

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.graphics.Point
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.activities.MapActivity
import com.aldevex.adapters.PropertyRecyclerAdapter
import com.aldevex.fragments.MraMapFragment
import com.aldevex.fragments.PropertyListFragment
import com.aldevex.search.HomeAnnotation
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import map.GoogleMapFragment
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowPopupMenu
import com.aldevex.activities.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

/**
 * The program's start as its host runs it: the manifest's launcher (SplashActivity) with the stand-in
 * server up, then each service and screen it starts, to the main screen. Each screen reached is saved as a
 * PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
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
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.btn_list
        idle()
        assertFalse(main.supportFragmentManager.findFragmentByTag(PropertyListFragment.TAG)!!.isHidden)
        // the map opens over the market's zoom region around the device's fix: all but the Longmont listing, priciest first
        assertEquals(listOf("1002", "1005", "1001", "1004", "1003"), rows(main))

        main.findViewById<View>(R.id.btn_property_sort).performClick()
        val sortMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(sortMenu).onMenuItemClickListener.onMenuItemClick(sortMenu.menu.getItem(1)) // Price (Low to High)
        idle()
        assertEquals(listOf("1003", "1004", "1001", "1005", "1002"), rows(main))
    }

    @Test
    fun draggingTheMapSearchesTheRegionItUncovers() {
        val main = start().last() as MapActivity
        assertFalse("1006" in rows(main))
        // a finger drags the map down, which uncovers the north (Longmont)
        val map = mapView(main)
        touch(map, MotionEvent.ACTION_DOWN, 160f, 100f)
        for (y in 110..200 step 10) touch(map, MotionEvent.ACTION_MOVE, 160f, y.toFloat())
        touch(map, MotionEvent.ACTION_UP, 160f, 200f)
        idle()
        assertTrue("1006" in rows(main))
    }

    @Test
    fun tappingAMarkerShowsItsBalloonWhichOpensTheListing() {
        val main = start().last() as MapActivity
        val map = mapView(main)
        var point: Point? = null
        map.getMapAsync { point = it.projection.toScreenLocation(LatLng(39.978, -105.132)) } // 17 Mountain View Rd
        idle()
        touch(map, MotionEvent.ACTION_DOWN, point!!.x.toFloat(), point!!.y - 4f)
        touch(map, MotionEvent.ACTION_UP, point!!.x.toFloat(), point!!.y - 4f)
        idle()
        val balloon = map.getChildAt(map.childCount - 1)
        assertTrue(balloon.performClick())
        val details = shadowOf(main).nextStartedActivity
        assertEquals(ListingDetailsActivity::class.java.name, details.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals("1005", (details.getParcelableExtra<HomeAnnotation>("com.aldevex.ANNOTATION"))!!.mls)
    }

    private fun mapView(main: MapActivity) = (main.supportFragmentManager.findFragmentByTag(MraMapFragment.tag) as GoogleMapFragment).mMapView

    /** The MLS numbers of the result list's rows, in their order. */
    private fun rows(main: MapActivity) =
        (main.findViewById<RecyclerView>(R.id.property_recycler_view).adapter as PropertyRecyclerAdapter).annotations.map { it.mls }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    /** Runs the host's clock for two seconds, while the app's background work (searches, sorts) finishes. */
    private fun idle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    /**
     * Starts the app as a phone would: the permissions granted and a location fix in the brand's market (Boulder),
     * then the launcher and each screen it opens. Returns the screens reached, the last being the main screen.
     */
    private fun start(): List<Activity> {
        val app: Application = RuntimeEnvironment.getApplication()
        BaseApplication.getSharedPrefsValue().edit()
            .putString("debug_base_mra_url_override", "http://localhost:${StandInServer.DEFAULT_PORT}").commit()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS
        )
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.02
            longitude = -105.27
            accuracy = 10f
            time = System.currentTimeMillis()
        })

        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        var next: Intent? = launcher.setClassName(app, app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name)
        val reached = mutableListOf<Activity>()
        while (next != null && reached.size < 5) {
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            reached += screen
            shadowOf(app).nextStartedService?.let { startService(it) }
            next = waitForNextScreen(screen)
            save(screen, reached.size)
        }
        return reached
    }

    private fun startService(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
    }

    /** Runs the main looper until the screen starts another of the app's screens (its services work on their own threads). */
    private fun waitForNextScreen(screen: Activity): Intent? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // the host's clock runs with the wait, so that frames (layout) and delayed tasks come as on a phone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // screens of other apps (the system's settings) are not followed
            shadowOf(screen).nextStartedActivity?.let { if (it.component?.packageName == screen.packageName) return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun save(screen: Activity, number: Int) {
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$number-${screen.javaClass.simpleName}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
