package com.aldevex

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.start
import com.aldevex.activities.MapActivity
import com.aldevex.apis.MraCartInfo
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MlsCartsDialogFragment
import com.aldevex.fragments.MlsLoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * MLS carts (with the brand's mraMatrixApiRoot set: Matrix, here the stand-in), from the main screen's drawer: the MLS login that the
 * carts ask for, the agent's carts, and a cart's listings searched on the map.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MlsCartsTest : StandInTest() {
    @Test
    fun theDrawersCartsAskForTheMlsLoginThenShowTheCartsAndACartsListingsOnTheMap() {
        val main = start().last() as MapActivity
        AppHost.layOverBrand(main, "matrix", MATRIX)
        val carts = openCarts(main)
        assertEquals(listOf("Buyer tour", "Condos to check", "View Contact Carts"), cartNames(carts))

        val list = carts.requireView().findViewById<ListView>(android.R.id.list)
        list.performItemClick(list.getChildAt(0), 0, 0)
        idle()
        AppHost.save(main)
        // the map searches the cart's listing (1002) by its id
        val count = main.findViewById<ViewGroup>(R.id.status_bar_header).findViewById<TextView>(R.id.left_text).text.toString()
        assertEquals(main.resources.getQuantityString(R.plurals.properties_found, 1, 1), count)
    }

    @Test
    fun theCartsAreShownAgainWhenTheScreenIsRecreated() {
        val main = start().last() as MapActivity
        AppHost.layOverBrand(main, "matrix", MATRIX)
        openCarts(main)
        main.recreate() // as a rotation does
        idle()
        val again = WindowManagerGlobal.getInstance().windowViews
            .mapNotNull { it.findViewById<View>(android.R.id.content)?.context as? MapActivity }.single { it !== main }
        val carts = FragmentUtils.findFragment<MlsCartsDialogFragment>(again.supportFragmentManager, MlsCartsDialogFragment.fragmentTag)!!
        assertTrue(carts.requireView().findViewById<ListView>(android.R.id.list).isShown)
        assertEquals(listOf("Buyer tour", "Condos to check", "View Contact Carts"), cartNames(carts))
    }

    companion object {
        /** The brand's Matrix settings, for the stand-in's Matrix. */
        const val MATRIX = """{"mraMatrixApiRoot": "${'$'}{mraServerRoot}/matrix",
            "mraMatrixApiPathSamlResponse": "${'$'}{mraServerRoot}/matrix/saml", "mraMatrixApiAppId": "demo-app",
            "mraMatrixApiSalt": "demo-salt", "mraMatrixCrossPropertyCartId": "1"}"""

        /** Opens the drawer's My carts and signs in to the MLS (agent1 / mlspass) in the login it asks for. */
        fun openCarts(main: FragmentActivity): MlsCartsDialogFragment {
            AppHost.drawerButton(main, main.getString(R.string.my_carts)).performClick()
            idle()
            signInToMls(main)
            return FragmentUtils.findFragment(main.supportFragmentManager, MlsCartsDialogFragment.fragmentTag)!!
        }

        /** Signs in to the MLS (agent1 / mlspass) in the login that the screen shows. */
        fun signInToMls(screen: FragmentActivity) {
            val login = FragmentUtils.findFragment<MlsLoginFragment>(screen.supportFragmentManager, MlsLoginFragment.TAG)!!.requireDialog()
            login.findViewById<EditText>(R.id.username).setText("agent1")
            login.findViewById<EditText>(R.id.password).setText("mlspass")
            login.findViewById<ViewGroup>(R.id.login_button).touchables.filterIsInstance<Button>().single().performClick()
            idle()
        }

        fun cartNames(carts: MlsCartsDialogFragment): List<String> {
            val list = carts.requireView().findViewById<ListView>(android.R.id.list)
            return (0 until list.adapter.count).map { (list.adapter.getItem(it) as MraCartInfo).value }
        }
    }
}
