/*
 * Drives a listing's save menu on a brand made agent-only with Matrix carts by two settings
 * overrides laid over the running main screen. The details screen's save button opens a popup
 * menu, and choose selects an item from it by string resource. The carts item goes through the MLS
 * sign-in and a declined PIN prompt before the carts picker shows. The contacts item opens the
 * contact picker. Afterwards the main screen's drawer reopens the cart, and the status bar's count
 * confirms that the saved listing is what the cart searches.
 */
package com.aldevex

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.start
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.activities.MapActivity
import com.aldevex.apis.IMraContact
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MlsCartsDialogFragment
import com.aldevex.fragments.MyContactsFragment
import com.aldevex.fragments.PinEntryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/**
 * Save a listing to an MLS cart (an agent-only brand, mraAgentAccessOnly, with Matrix): a listing's save button
 * opens the save menu, "Save to my carts" the carts picker (after the MLS login), and the picked cart then holds the
 * listing; "My contacts" lists the agent's MLS contacts and saves to the picked contact's cart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveToCartTest : StandInTest() {
    @Test
    fun aListingSavedToACartIsInTheCart() {
        val main = start().last() as MapActivity
        AppHost.layOverBrand(main, "matrix", MlsCartsTest.MATRIX)
        AppHost.layOverBrand(main, "agentonly", """{"mraAgentAccessOnly": true}""")
        // Both overrides are in place before the listing is opened.
        val details = ListingDetailsTest.openListing(main, "1001")
        details.findViewById<View>(R.id.btn_save).performClick()
        idle()
        choose(details, R.string.save_to_my_carts)
        // the carts ask for the MLS login; the PIN offered after it is declined
        MlsCartsTest.signInToMls(details)
        FragmentUtils.findFragment<PinEntryFragment>(details.supportFragmentManager, PinEntryFragment.TAG)!!.requireDialog()
            .findViewById<View>(android.R.id.closeButton).performClick()
        idle()
        val picker = FragmentUtils.findFragment<MlsCartsDialogFragment>(details.supportFragmentManager, MlsCartsDialogFragment.fragmentTag)!!
        val list = picker.requireDialog().findViewById<ListView>(android.R.id.list)
        // Position 1 is the second row. performItemClick is given that row's view, its position
        // and its id.
        list.performItemClick(list.getChildAt(1), 1, 1) // Condos to check
        idle()
        // ShadowToast keeps the text of the last toast shown, so this reads the message left after
        // the click's work was idled through.
        assertEquals("Saved to cart.", ShadowToast.getTextOfLatestToast())
        // the menu's "My contacts" picks one of the agent's MLS contacts, whose cart takes the listing
        details.findViewById<View>(R.id.btn_save).performClick()
        // No idle() comes between the click and choose, because choose idles first so that the
        // popup exists when it is read.
        choose(details, R.string.my_contacts)
        val contacts = FragmentUtils.findFragment<MyContactsFragment>(details.supportFragmentManager, MyContactsFragment.TAG)!!
        val contactList = contacts.requireDialog().findViewById<ListView>(android.R.id.list)
        assertFalse(AppHost.shows(contactList.rootView, "Add contact")) // the picker adds none
        // The adapter's first item must be an IMraContact; the cast fails otherwise.
        assertEquals("Ortiz", (contactList.adapter.getItem(0) as IMraContact).lastName)
        contactList.performItemClick(contactList.getChildAt(0), 0, 0)
        idle()
        assertEquals("Saved to contact.", ShadowToast.getTextOfLatestToast())
        // The details screen is finished and idled so that the main screen is in front before its
        // drawer is used.
        details.finish()
        idle()

        // the cart, opened again from the drawer, searches the listing saved to it
        AppHost.drawerButton(main, main.getString(R.string.my_carts)).performClick()
        idle()
        val carts = FragmentUtils.findFragment<MlsCartsDialogFragment>(main.supportFragmentManager, MlsCartsDialogFragment.fragmentTag)!!
        // Here the list is read from the fragment's own view, while the picker opened from the
        // save menu was read through its dialog.
        val cartList = carts.requireView().findViewById<ListView>(android.R.id.list)
        // Position 1 again: the same cart that took the listing earlier.
        cartList.performItemClick(cartList.getChildAt(1), 1, 1)
        idle()
        val count = main.findViewById<ViewGroup>(R.id.status_bar_header).findViewById<TextView>(R.id.left_text).text.toString()
        // getQuantityString with quantity 1 and argument 1 gives the one-property text, so exactly
        // one listing must be found.
        assertEquals(main.resources.getQuantityString(R.plurals.properties_found, 1, 1), count)
    }

    /** Picks the item of the save menu that the listing's save button opened. */
    private fun choose(details: ListingDetailsActivity, title: Int) {
        idle()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.single { it.title == details.getString(title) }
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(item)
        idle()
    }
}
