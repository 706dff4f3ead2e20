/*
 * Robolectric tests that take a signed-out user from the main screen's drawer into sign-in,
 * registration, account deletion and the account's favourites, all against a StandInServer started
 * before each test and stopped after it. Every step goes through the real views: it clicks
 * buttons, fills fields and then idles so that network replies and fragment transactions finish.
 * The private helpers chain together. openSignIn starts the app and opens the favourites. signIn
 * fills the sign-in dialog that this shows. shown idles before it looks up a dialog fragment by
 * tag.
 */
package com.aldevex

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.AbstractComposeView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.listings.SessionHelper
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.start
import com.aldevex.activities.MapActivity
import com.aldevex.adapters.PropertyRecyclerAdapter
import com.aldevex.fragments.MyAccountDialogFragment
import com.aldevex.fragments.RegisterDialogFragment
import com.aldevex.fragments.SignInDialogFragment
import com.aldevex.fragments.VowTermsDialogFragment
import com.aldevex.widgets.ProgressButton
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer

/**
 * Accounts from the main screen's drawer: its favourites ask a signed-out user to sign in (or register), and
 * My Account deletes the account.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [AccountsTest.UncomposedView::class], instrumentedPackages = ["androidx.compose.ui.platform"])
class AccountsTest {
    /** Compose can't lay out on this host (its ui-unit is a stand-in): a compose view (the delete button) measures empty. */
    @Implements(AbstractComposeView::class)
    class UncomposedView : org.robolectric.shadows.ShadowViewGroup() {
        /**
         * Skips creating the composition, so compose views stay empty and measure as nothing on
         * this host.
         */
        @Implementation
        protected fun ensureCompositionCreated() {}
    }

    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        // A fresh server per test on its default port, so one test's account changes, such as a
        // deletion, don't reach the next.
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun signsInWithTheStoredAccountAfterAWrongPasswordIsRefused() {
        val map = openSignIn()
        // A wrong password keeps the user signed out and shows the latest alert dialog with the
        // wrong-credentials message.
        signIn(map, "ann@example.com", "wrong")
        assertFalse(SessionHelper.isLoggedIn())
        assertEquals(map.getString(R.string.wrong_username_or_password), org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        // The sign-in dialog is still shown after the refusal, so the same form is filled again
        // with the right password.
        signIn(map, "ann@example.com", "secret")
        assertTrue(SessionHelper.isLoggedIn())
        // The account's first name is written to the app's shared preferences on sign-in.
        assertEquals("Ann", BaseApplication.getSharedPrefsValue().getString("firstName", null))
        assertNotNull(map.shown<MyAccountDialogFragment>(MyAccountDialogFragment.TAG))
    }

    @Test
    fun registersThenIsSignedIn() {
        val map = openSignIn()
        // The sign-in dialog's register button replaces it with the registration dialog.
        map.shown<SignInDialogFragment>(SignInDialogFragment.TAG)!!.requireView().findViewById<View>(R.id.btn_register).performClick()
        val register = map.shown<RegisterDialogFragment>(RegisterDialogFragment.getTag())!!.requireView()
        val fields = register.findViewById<ViewGroup>(R.id.registration_fields)
        // Fields are filled by position: the registration container's children are taken to be
        // TextInputLayouts in the order first name, last name, email, password and confirmation.
        listOf("Bo", "Ray", "bo@example.com", "secret2", "secret2").forEachIndexed { i, text ->
            (fields.getChildAt(i) as TextInputLayout).editText!!.setText(text)
        }
        // The click goes to the ProgressButton's inner view with id button, not to the
        // ProgressButton itself.
        register.findViewById<ProgressButton>(R.id.btn_register).findViewById<View>(R.id.button).performClick()
        // the brand asks for its terms first
        map.shown<VowTermsDialogFragment>(VowTermsDialogFragment.TAG)!!.dialog!!.findViewById<View>(R.id.btn_accept).performClick()
        // Idling lets the registration and sign-in requests finish before the session is checked.
        idle()
        assertTrue(SessionHelper.isLoggedIn())
        assertEquals("bo@example.com", BaseApplication.getSharedPrefsValue().getString("username", null))
    }

    @Test
    fun deletedAccountsLoginIsRefused() {
        val map = openSignIn()
        signIn(map, "ann@example.com", "secret")
        map.shown<MyAccountDialogFragment>(MyAccountDialogFragment.TAG)!!.requireView().findViewById<View>(R.id.btn_delete_account).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(SessionHelper.isLoggedIn())

        // Signed out again, the favourites bring the sign-in dialog back, and the deleted
        // account's credentials are refused.
        openFavorites(map)
        signIn(map, "ann@example.com", "secret")
        assertFalse(SessionHelper.isLoggedIn())
    }

    @Test
    fun myAccountsFavoritesAreTheAccountsOwn() {
        val map = openSignIn()
        signIn(map, "ann@example.com", "secret")
        idle()
        val list = map.shown<MyAccountDialogFragment>(MyAccountDialogFragment.TAG)!!.requireView().findViewById<RecyclerView>(R.id.property_recycler_view)
        // Only listing 1001 is expected, which ties the adapter's contents to the signed-in
        // account on the server.
        assertEquals(listOf("1001"), (list.adapter as PropertyRecyclerAdapter).annotations.map { it.mls })
        // the list keeps its room above the buttons: its row shows on screen
        assertTrue(AppHost.waitFor { list.getChildAt(0)?.getGlobalVisibleRect(Rect()) == true })
    }

    @Test
    fun myAccountsFavoritesButtonShowsTheAccountsHomesOnTheMap() {
        val map = openSignIn()
        signIn(map, "ann@example.com", "secret")
        // Taps the view showing the favourites label inside My Account, which fills the map
        // screen's own property list.
        AppHost.tap(map.shown<MyAccountDialogFragment>(MyAccountDialogFragment.TAG)!!.requireView(), map.getString(R.string.my_account_favorites))
        val list = map.findViewById<RecyclerView>(R.id.property_recycler_view)
        assertEquals(listOf("1001"), (list.adapter as PropertyRecyclerAdapter).annotations.map { it.mls })
    }

    /** The main screen, its drawer opened and its favourites chosen: a signed-out user is asked to sign in. */
    private fun openSignIn(): MapActivity {
        // start returns the started activities, and the last of them is taken to be the main map
        // screen.
        val map = start().last() as MapActivity
        openFavorites(map)
        return map
    }

    private fun openFavorites(map: MapActivity) {
        map.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        // Idling after opening the drawer lets it settle before its favourites button is clicked.
        idle()
        map.findViewById<View>(R.id.btn_favorites).performClick()
    }

    private fun signIn(map: MapActivity, email: String, password: String) {
        val view = map.shown<SignInDialogFragment>(SignInDialogFragment.TAG)!!.requireView()
        view.findViewById<TextView>(R.id.email_address).text = email
        view.findViewById<TextView>(R.id.password).text = password
        // As in registration, the click goes to the ProgressButton's inner button.
        view.findViewById<ProgressButton>(R.id.btn_login).findViewById<View>(R.id.button).performClick()
        idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : DialogFragment> MapActivity.shown(tag: String): T? {
        idle()
        return supportFragmentManager.findFragmentByTag(tag) as T?
    }
}
