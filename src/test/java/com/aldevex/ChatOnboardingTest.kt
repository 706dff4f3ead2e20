/*
 * Runs the chat onboarding with the onboarding setting laid over the brand's, drives its sheets by
 * fragment tag as a user would, and reads the chat list's text to check each answer.
 * startOnboarding returns the splash and the onboarding screen. phone, code and click fill in and
 * submit the sheets in the order the chat asks for them, and each click idles so that the next
 * sheet is added before it is looked up. The tests cover a wrong code followed by a phone and MLS
 * sign-up, an email sign-in after a wrong password, a password reset, and a profile edit kept
 * across starts.
 */
package com.aldevex

import android.app.Activity
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.listings.SessionHelper
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.start
import com.aldevex.activities.ChatOnBoardingActivity
import com.aldevex.activities.MapActivity
import com.aldevex.fragments.AgentProfileFragment
import com.aldevex.fragments.CreateAccountFragment
import com.aldevex.fragments.EditProfileFragment
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.VerifyPhoneNumberDialogFragment
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Agent onboarding by chat: with the brand setting mraChatOnBoardingRequired on, the start opens
 * ChatOnBoardingActivity, whose sheets the stand-in's script drives: auth type, phone, code, MLS, MLS login, account.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatOnboardingTest : StandInTest() {

    /** The start with onboarding required (a settings file laid over the brand's, as the app's loadSearchConfig reads). */
    private fun startOnboarding(): Pair<Activity, ChatOnBoardingActivity> {
        // a spinner reports its selection after layout, as on a phone (the phone sheet reads its views after selecting)
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val app = RuntimeEnvironment.getApplication()
        AppHost.layOverBrand(app, "onboarding", """{"mraChatOnBoardingRequired": true}""")
        val screens = start()
        // on a busy host the start's status can come after the start's own wait for the next screen
        val onboarding = screens.last() as? ChatOnBoardingActivity
            ?: AppHost.open(AppHost.waitForNextScreen(screens.last(), 30_000)!!).also { AppHost.waitForNextScreen(it) }
        // The splash is the first screen reached; the first test later delivers the onboarding's
        // result back to it.
        return screens.first() to onboarding as ChatOnBoardingActivity
    }

    /**
     * Fails with the current list of fragments when the tag is missing or its fragment is not yet
     * added, so a sheet that came late can be told apart from a wrong tag.
     */
    private fun ChatOnBoardingActivity.sheet(tag: String): View {
        val sheet: Fragment? = supportFragmentManager.findFragmentByTag(tag)
        assertTrue("$tag in " + supportFragmentManager.fragments, sheet != null && sheet.isAdded)
        return sheet!!.requireView()
    }

    /**
     * Each click is followed by two seconds of host clock, so the chat's answer and the next sheet
     * come before the next lookup.
     */
    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        idle()
    }

    /** Auth type by phone, then the agent's number. */
    private fun phone(onboarding: ChatOnBoardingActivity) {
        click(onboarding.sheet("ChooseAuthTypeFragment"), R.id.btn_phone_number)
        val phone = onboarding.sheet("ConfirmPhoneNumberFragment")
        phone.findViewById<TextView>(R.id.phone_number).text = "3035550188"
        click(phone, R.id.submit_button)
    }

    /** The code typed into the code sheet. */
    private fun code(onboarding: ChatOnBoardingActivity, code: String) {
        val verify = onboarding.sheet("VerifyPhoneNumberFragment")
        // The code needs at least four characters, one per box: 1234 puts 1, 2, 3 and 4 in boxes 1
        // to 4.
        listOf(R.id.confirmation_number_1, R.id.confirmation_number_2, R.id.confirmation_number_3, R.id.confirmation_number_4)
            .forEachIndexed { i, id -> verify.findViewById<TextView>(id).text = code[i].toString() }
        click(verify, R.id.submit_button)
    }

    /**
     * Collects the text of every TextView under the view, depth first in child order; other views
     * add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun aWrongCodeIsRefusedThenAnAgentSignsUpByPhoneAndMlsAndReachesTheMainScreen() {
        val (splash, onboarding) = startOnboarding()
        phone(onboarding)
        code(onboarding, "0000")
        // A lambda, so each call reads the chat list as it is at that moment; its text also serves
        // as the message of a failing assertion.
        val chat = { texts(onboarding.findViewById<RecyclerView>(R.id.chat_message_list_view)).toString() }
        assertTrue(chat(), chat().contains("That code doesn't match"))
        // asked for the code again, still on the onboarding, not signed in
        assertTrue(onboarding.supportFragmentManager.findFragmentByTag("VerifyPhoneNumberFragment") is VerifyPhoneNumberDialogFragment)
        assertFalse(onboarding.isFinishing)
        assertFalse(BaseApplication.getSharedPrefs().getBoolean("agentLoggedIn", false))

        code(onboarding, "4821")
        val mls = onboarding.sheet("SelectMlsFragment").findViewById<ListView>(android.R.id.list)
        // The same MLS choice as in signUpAsAgent: the first item whose view type is 2, clicked
        // through the list with id 0.
        val boulder = (0 until mls.adapter.count).first { mls.adapter.getItemViewType(it) == 2 }
        mls.performItemClick(mls.adapter.getView(boulder, null, mls), boulder, 0)
        idle()
        val login = onboarding.sheet("MlsAccountFragment")
        login.findViewById<TextView>(R.id.mls_id_field).text = "DR100"
        login.findViewById<TextView>(R.id.password_field).text = "boulder1"
        click(login.findViewById(R.id.login_button), R.id.button)
        idle()

        // The MlsAccountFragment tag now holds a CreateAccountFragment, so the sheet looked up
        // next is the account sheet.
        assertTrue(chat(), onboarding.supportFragmentManager.findFragmentByTag("MlsAccountFragment") is CreateAccountFragment)
        val account = onboarding.sheet("MlsAccountFragment")
        // The first name is already filled in before the test types anything on this sheet.
        assertEquals("Dana", account.findViewById<TextView>(R.id.first_name).text.toString())
        account.findViewById<TextView>(R.id.password).text = "secret1"
        account.findViewById<TextView>(R.id.confirm_password).text = "secret1"
        // the sheet lies below the chat and shows its fields and Register, the passwords hidden
        assertTrue(AppHost.apart(onboarding.findViewById(R.id.chat_message_list_view), account))
        assertTrue(account.findViewById<TextView>(R.id.password).transformationMethod is PasswordTransformationMethod)
        // The confirm field and the Register text must not overlap, so neither is drawn over the
        // other.
        assertTrue(AppHost.apart(account.findViewById(R.id.confirm_password), AppHost.shownWithText(account, "Register")!!))
        AppHost.save(onboarding)
        click(account, R.id.submit_button)
        idle()

        assertTrue(chat(), onboarding.isFinishing)
        // the onboarding signed the agent in and ends; the start goes on to the main screen
        val prefs = BaseApplication.getSharedPrefs()
        assertEquals("a100", prefs.getString("agentId", null))
        assertEquals("agent", prefs.getString("role", null))
        // The splash's for-result start is only recorded, so the onboarding's result code is
        // delivered to it by hand, as in signUpAsAgent.
        shadowOf(splash).receiveResult(shadowOf(splash).nextStartedActivityForResult.intent, shadowOf(onboarding).resultCode, null)
        // generateSequence drains the splash's recorded intents, oldest first, until none is left.
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component!!.className }.toList()
        assertTrue(started.toString(), MapActivity::class.java.name in started)
        // the start opened the onboarding once (its start-up service runs once)
        assertFalse(started.toString(), ChatOnBoardingActivity::class.java.name in started)
    }

    @Test
    fun aWrongPasswordIsRefusedThenTheUserSignsInByEmail() {
        val (_, onboarding) = startOnboarding()
        AppHost.tap(onboarding.sheet("ChooseAuthTypeFragment"), "Email")
        val login = onboarding.sheet("LoginFragment")
        // type fails unless exactly one shown field under the sheet has the hint.
        val email = AppHost.type(login, "Email", "ann@example.com")
        val password = AppHost.type(login, "Password", "wrong")
        // the email first, then the hidden password
        assertTrue(email.bottom <= password.top && password.transformationMethod is PasswordTransformationMethod)
        AppHost.save(onboarding)
        click(login.findViewById(R.id.login_button), R.id.button)
        val chat = { texts(onboarding.findViewById<RecyclerView>(R.id.chat_message_list_view)).toString() }
        // waitFor polls for up to 20 s, longer than one idle's two seconds, and returns false if
        // the text never comes.
        assertTrue(chat(), AppHost.waitFor(20_000) { chat().contains("That email and password don't match") })
        assertFalse(SessionHelper.isLoggedIn())
        AppHost.save(onboarding)

        // the sign-in sheet again, to type in anew
        val again = onboarding.sheet("LoginFragment")
        AppHost.type(again, "Email", "ann@example.com")
        AppHost.type(again, "Password", "secret")
        click(again.findViewById(R.id.login_button), R.id.button)
        assertTrue(chat(), AppHost.waitFor(20_000) { onboarding.isFinishing })
        assertTrue(SessionHelper.isLoggedIn())
    }

    @Test
    fun theResetIsRefusedForAnUnknownAddressThenDoneForAnAccount() {
        val (_, onboarding) = startOnboarding()
        AppHost.tap(onboarding.sheet("ChooseAuthTypeFragment"), "Email")
        AppHost.tap(onboarding.sheet("LoginFragment"), "Forgot your password?")
        val reset = onboarding.sheet("ForgotPassword")
        AppHost.type(reset, "Email", "nobody@example.com")
        AppHost.save(onboarding)
        click(reset.findViewById(R.id.reset_password_button), R.id.button)
        // The refusal is an alert dialog; its message is read through the shadow, and its neutral
        // button dismisses it before the second try.
        assertTrue("the refusal", AppHost.waitFor(20_000) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertEquals("No account with that email address", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()

        // The same reset sheet is used again; type replaces the field's earlier text.
        AppHost.type(reset, "Email", "ann@example.com")
        click(reset.findViewById(R.id.reset_password_button), R.id.button)
        assertTrue("the reset's answer", AppHost.waitFor(20_000) { AppHost.shows(reset, "We sent you an email with a new password.") })
        AppHost.save(onboarding)
    }

    @Test
    fun anAgentsProfileEditSurvivesTheAgentRefreshOfTheNextStart() {
        // Signs up through the onboarding first, so the starts below run with that agent signed
        // in.
        AppHost.signUpAsAgent()
        // the next start refreshes the signed-up agent, the app's brand: its profile opens from the drawer's header
        val main = start().last() as MapActivity
        main.findViewById<View>(R.id.agent_info_container).performClick()
        idle()
        val profile = FragmentUtils.findFragment<AgentProfileFragment>(main.supportFragmentManager, AgentProfileFragment.TAG)!!.requireView()
        assertEquals("Dana Ruiz", profile.findViewById<TextView>(R.id.agent_name).text.toString())
        val edit = profile.findViewById<View>(R.id.btn_edit_profile)
        assertTrue(edit.isShown)
        edit.performClick()
        idle()
        // single fails unless exactly one EditProfileFragment is among the fragments.
        val form = main.supportFragmentManager.fragments.filterIsInstance<EditProfileFragment>().single().requireView()
        form.findViewById<TextInputLayout>(R.id.first_name_wrapper).editText!!.setText("Danielle")
        form.findViewById<View>(R.id.btn_edit_profile).performClick()
        idle()
        val saved = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Saved the profile of Danielle Ruiz.", shadowOf(saved).message.toString())
        // Once it is dismissed, answerDialog in the next start finds this dialog not showing and
        // leaves it alone.
        saved.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // the start after that refreshes the agent from the server, which kept the edit
        val next = start().last() as MapActivity
        next.findViewById<View>(R.id.agent_info_container).performClick()
        idle()
        val refreshed = FragmentUtils.findFragment<AgentProfileFragment>(next.supportFragmentManager, AgentProfileFragment.TAG)!!.requireView()
        // The name is read after a fresh start and a reopened profile, so it shows the edit
        // outlived the screens that made it.
        assertEquals("Danielle Ruiz", refreshed.findViewById<TextView>(R.id.agent_name).text.toString())
    }
}
