/*
 * Walks one MLS re-authentication cycle on the map screen. The brand overlay turns the MLS API on,
 * and opening the saved searches while signed in raises the MLS login. A wrong password is refused
 * with an inline error, while the right one closes the login and offers a PIN. After the stored
 * last-login time is pushed eight days back, the next MLS call asks for that PIN instead. The
 * private helpers find whichever dialog fragment is currently added, read views from its window
 * and type a PIN one digit per field.
 */
package com.aldevex

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.start
import com.aldevex.activities.MapActivity
import com.aldevex.fragments.MlsLoginFragment
import com.aldevex.fragments.MyAccountDialogFragment
import com.aldevex.fragments.PinEntryFragment
import com.aldevex.fragments.SavedSearchesFragment
import com.aldevex.fragments.SignInDialogFragment
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.widgets.ProgressButton
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * MLS re-authentication: with an MLS API on (brand `mraApiEnabled`), an MLS call on an expired MLS session (here
 * My Account's saved searches) asks for the MLS login; once signed in the user sets a PIN, and the saved searches list
 * the MLS's; the PIN answers the next prompt.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [AccountsTest.UncomposedView::class], instrumentedPackages = ["androidx.compose.ui.platform"])
class MlsReauthTest : StandInTest() {
    @Test
    fun theMlsLoginRefusesAWrongPasswordThenThePinAnswersTheNextPrompt() {
        val map = start().last() as MapActivity
        AppHost.layOverBrand(map, "mls", "{\"mraApiEnabled\": true}")

        openSavedSearches(map, signIn = true)
        // content() reads the dialog window's decor view because the login's fields live in the
        // alert dialog, not in the fragment's own view.
        val login = map.shown<MlsLoginFragment>()!!.content()
        login.findViewById<EditText>(R.id.username).setText("agent1")
        login.findViewById<EditText>(R.id.password).setText("wrong")
        // ProgressButton wraps an inner view with the id button, and that inner view is the one
        // whose click starts the login.
        login.findViewById<ProgressButton>(R.id.login_button).findViewById<View>(R.id.button).performClick()
        idle()
        assertEquals("Incorrect password", login.findViewById<TextView>(R.id.error_text).text.toString())
        // The login is still showing after the refusal, so the same fields are reused for the
        // second try.
        assertNotNull(map.shown<MlsLoginFragment>())

        login.findViewById<EditText>(R.id.password).setText("mlspass")
        login.findViewById<ProgressButton>(R.id.login_button).findViewById<View>(R.id.button).performClick()
        idle()
        assertNull(map.shown<MlsLoginFragment>())
        // Right after a successful login, the session counts as live for the same 168 threshold
        // that is checked again at the end.
        assertFalse(MlsAuthenticationUtil.isSessionExpired(168))
        // signed in, the user is offered a PIN for the next time
        val create = map.shown<PinEntryFragment>()!!.content()
        // The confirm button is tapped first, and then the PIN is typed twice, once to enter it
        // and once to confirm it.
        create.findViewById<View>(R.id.button_create_pin_confirm).performClick()
        typePin(create, "1234")
        typePin(create, "1234")
        assertTrue(MlsAuthenticationUtil.hasSecurityPin())
        create.findViewById<View>(android.R.id.closeButton).performClick()
        idle()
        assertNull(map.shown<PinEntryFragment>())
        // the saved searches opened again list the MLS's saved search of the agent signed in
        map.onBackPressedDispatcher.onBackPressed()
        openSavedSearches(map, signIn = false)
        assertNotNull(AppHost.shownWithText(map.supportFragmentManager.fragments.filterIsInstance<SavedSearchesFragment>().single().requireView(), "Boulder under 900k"))

        // a week later (the MLS login dated eight days back) the MLS session has expired: the next MLS call asks for the PIN
        BaseApplication.getSharedPrefsValue().edit()
            .putLong("mlsCredentialsLastLogin", System.currentTimeMillis() - Duration.ofDays(8).toMillis()).commit()
        // commit() writes mlsCredentialsLastLogin synchronously, so the back-dated value is
        // already stored when the saved searches make their next MLS call and find the session
        // expired.
        map.onBackPressedDispatcher.onBackPressed()
        openSavedSearches(map, signIn = false)
        val pin = map.shown<PinEntryFragment>()!!.content()
        typePin(pin, "9999")
        // One wrong PIN leaves 4 attempts, so the count shown starts from five.
        assertEquals("Incorrect PIN. 4 Remaining Attempts", pin.findViewById<TextView>(R.id.error_text).text.toString())
        typePin(pin, "1234")
        // The right PIN closes the prompt, and the session reads as live again afterwards.
        assertNull(map.shown<PinEntryFragment>())
        assertFalse(MlsAuthenticationUtil.isSessionExpired(168))
    }

    /** The drawer's Favorites: signed out it asks for the sign-in (ann's), signed in it opens My Account, whose saved searches are opened. */
    private fun openSavedSearches(map: MapActivity, signIn: Boolean) {
        // The drawer is opened through DrawerLayout itself, and idle() lets it settle before the
        // Favorites button is clicked.
        map.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        idle()
        map.findViewById<View>(R.id.btn_favorites).performClick()
        if (signIn) {
            val view = map.shown<SignInDialogFragment>()!!.requireView()
            view.findViewById<TextView>(R.id.email_address).text = "ann@example.com"
            view.findViewById<TextView>(R.id.password).text = "secret"
            view.findViewById<ProgressButton>(R.id.btn_login).findViewById<View>(R.id.button).performClick()
            idle()
        }
        // Both paths end in My Account, whose saved-searches button is clicked. The !! fails if
        // the sign-in did not lead there.
        map.shown<MyAccountDialogFragment>()!!.requireView().findViewById<View>(R.id.btn_saved_searches).performClick()
        idle()
    }

    private fun typePin(view: View, pin: String) {
        // Digit i goes to the i-th field through substring(i, i + 1). A PIN shorter than four
        // characters throws, and characters past the fourth are ignored.
        listOf(R.id.pin_number_1, R.id.pin_number_2, R.id.pin_number_3, R.id.pin_number_4).forEachIndexed { i, id ->
            view.findViewById<EditText>(id).setText(pin.substring(i, i + 1))
        }
        idle()
    }

    /** A dialog's views (the app shows these screens as alert dialogs). */
    private fun DialogFragment.content(): View = dialog!!.window!!.decorView

    /**
     * The reified overload passes T's class to the Class-based lookup, so callers can write
     * shown<X>().
     */
    private inline fun <reified T : DialogFragment> MapActivity.shown(): T? = shown(T::class.java)

    private fun <T : DialogFragment> MapActivity.shown(type: Class<T>): T? {
        // idle() runs first so pending fragment transactions are committed. Filtering on isAdded
        // and !isRemoving skips a dialog that is being dismissed but is still listed, and the
        // method returns null when none is showing.
        idle()
        return supportFragmentManager.fragments.filterIsInstance(type).firstOrNull { it.isAdded && !it.isRemoving }
    }
}
