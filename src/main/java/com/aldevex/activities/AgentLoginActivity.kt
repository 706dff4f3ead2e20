/*
 * Shows the login form in a single container and, once it reports success, opens the main screen
 * and closes itself. LoginFragment calls back through LoginListener: a forgotten password opens a
 * dialog, success hands over to the main screen, and the no-chat case does nothing here.
 */
package com.aldevex.activities

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.aldevex.chat.on_boarding.models.OnBoardingAction
import com.aldevex.fragments.ForgotPasswordDialogFragment
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.LoginFragment
import com.aldevex.maps.MapProvider

/**
 * The agents' login screen where chat (and so chat onboarding) is off: the login form, then the
 * main screen once SecurityManager has logged in.
 */
class AgentLoginActivity : AppCompatActivity(), LoginFragment.LoginListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is only a container with a fixed id, so the form always lands in the same
        // place.
        setContentView(FrameLayout(this).apply { id = FragmentUtils.CONTAINER_ID })
        // After a rotation the fragment manager has already restored the form under this tag, so
        // it is looked up first; adding another would put a second form on top.
        val fragment = supportFragmentManager.findFragmentByTag(LoginFragment.N) as? LoginFragment
            ?: LoginFragment().also {
                supportFragmentManager.beginTransaction()
                    .add(FragmentUtils.CONTAINER_ID, it, LoginFragment.N)
                    .commit()
            }
        // The listener is set on every create, found or new, because a restored fragment must call
        // back to this new activity instance.
        fragment.setListener(this)
    }

    override fun onForgotPassword() {
        ForgotPasswordDialogFragment.newInstance(true).show(supportFragmentManager, null)
    }

    override fun onSuccess() {
        // The result goes to any caller that started this screen for a result, and must be set
        // before finish.
        setResult(RESULT_OK)
        startActivity(MapProvider.getMainActivityIntent(this))
        finish()
    }

    override fun onNoChat(onBoardingAction: OnBoardingAction?) {
        // Agents log in here only where chat is off, so there is no chat onboarding to go on to.
    }
}
