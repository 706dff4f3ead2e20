package com.aldevex

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.aldevex.activities.MapActivity
import com.aldevex.activities.SplashActivity
import java.io.File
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
        val app: Application = RuntimeEnvironment.getApplication()
        BaseApplication.getSharedPrefsValue().edit()
            .putString("debug_base_mra_url_override", "http://localhost:${StandInServer.DEFAULT_PORT}").commit()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS
        )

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
        assertTrue(reached.first() is SplashActivity)
        assertTrue(reached.last() is MapActivity)
        // the start-up checks stored the mortgage rate that the stand-in server serves (0.0625)
        assertEquals(6.25f, BaseApplication.getSharedPrefsValue().getFloat("currentInterestRate", 0f), 0.001f)
    }

    private fun startService(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
    }

    /** Runs the main looper until the screen starts another of the app's screens (its services work on their own threads). */
    private fun waitForNextScreen(screen: Activity): Intent? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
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
