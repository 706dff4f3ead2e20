/*
 * Checks MLS switching in a tablet-sized configuration. Brand settings are written to a runtime
 * file and reloaded before the activity starts, so the app launches into its MLS-switching screen.
 * The test switches to the list tab and reads the current MLS that MlsSwitcher picked from the
 * results. It then chooses the other MLS from the toolbar's popup chooser and checks the toolbar
 * title, the menu's office block and the order of the first two list rows. MlsSwitcher is a
 * singleton, so its current id and office are read straight from getInstance() after each step.
 */
package com.aldevex

import android.graphics.Rect
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import app.brand.BrandConfig
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.rows
import com.aldevex.activities.MapMlsSwitchingActivity
import com.aldevex.util.MlsSwitcher
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu

/**
 * With MLS switching on (brand mraMlsSwitchingEnabled, office branding on), the main screen is
 * MapMlsSwitchingActivity; on a tablet its toolbar's MLS chooser lists the MLSes of the search's results and a
 * choice makes that MLS the current one, whose listings the result list shows first and whose office the menu's
 * office block shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw600dp-w960dp-h600dp")
class MlsSwitchingTest : StandInTest() {

    @Test
    fun choosingAnMlsInTheToolbarMakesItTheCurrentMlsOfTheSearch() {
        // Must run before start(), so the launch already sees switching turned on. Otherwise the
        // cast to MapMlsSwitchingActivity fails.
        turnOnMlsSwitching()
        val main = AppHost.start().last() as MapMlsSwitchingActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.btn_list
        idle()
        // the search's results are of both MLSes; the one with most results is the current one
        assertEquals(1, MlsSwitcher.getInstance().currentMlsId)

        // clickMenuItem fires the toolbar item. The chooser it opens is a PopupMenu, so it is read
        // back as Robolectric's latest popup menu.
        shadowOf(main).clickMenuItem(R.id.mls_chooser)
        val chooser = ShadowPopupMenu.getLatestPopupMenu()
        val menu = chooser.menu
        assertEquals(listOf("Front Range MLS", "Boulder Area MLS"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        // The choice is found with findItem by item id, not by position. Choosing id 2 is what
        // makes 2 the current MLS id checked below.
        shadowOf(chooser).onMenuItemClickListener.onMenuItemClick(menu.findItem(2))
        idle()

        assertEquals(2, MlsSwitcher.getInstance().currentMlsId)
        assertEquals("Demo Realty Boulder Area", MlsSwitcher.getInstance().currentOfficeAddress)
        // the toolbar is titled with the chosen MLS's office
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        // getGlobalVisibleRect returns true only when part of the view is actually on screen, so
        // the title must be visible and not just present in the toolbar.
        assertTrue(AppHost.shownWithText(toolbar, "Demo Realty Boulder Area")!!.getGlobalVisibleRect(Rect()))
        AppHost.save(main)
        // the menu's office block shows the chosen MLS's office (on a tablet the toolbar's navigation button opens the
        // menu in the account pane, the rail's More; the block's own views are checked visible inside the menu)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().first().performClick()
        idle()
        val drawer = main.findViewById<View>(R.id.contact_info_view)
        for (text in listOf("Demo Realty Boulder Area", "303-555-0200")) {
            // findViewsWithText collects every view under the block whose text matches. single()
            // requires exactly one match for each string.
            val line = ArrayList<View>().also { drawer.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()
            // The walk goes from the matched line up through its parents, stopping before the
            // block itself, and requires each view to be VISIBLE. A hidden wrapper inside the
            // block therefore fails the check.
            assertTrue(generateSequence(line) { it.parent as? View }.takeWhile { it !== drawer }.all { it.visibility == View.VISIBLE })
        }
        // the Boulder Area MLS's listings (Mesa Homes), priciest first, lead the list
        assertEquals(listOf("1004", "1003"), rows(main).take(2))
    }

    /** The brand settings as a runtime brand file (files/brand.xml) sets them over the shipped ones. */
    private fun turnOnMlsSwitching() {
        val app = RuntimeEnvironment.getApplication()
        // Reading a value first forces the shipped settings to load, so they are already in place
        // when the file's values are applied on top.
        BrandConfig.getInstance().getBoolean("mraMlsSwitchingEnabled") // the shipped settings are read first
        val file = File(app.filesDir, "brand.xml")
        file.writeText("""{"mraMlsSwitchingEnabled": true, "mraOfficeBrandingEnabled": true}""")
        // The reload reads files/brand.xml. The file is then deleted, and the test relies on the
        // loaded values staying in BrandConfig after that.
        BrandConfig.getInstance().loadSearchConfig(app, app.resources, BrandConfig.SETTINGS_NAME)
        file.delete()
    }
}
