/*
 * Runs the sign-in screen. It either checks an email and password through a background AsyncTask,
 * or, when the brand config has a web login URL, hands off to LoginWebFragment, which calls back
 * with an SSO token. createContentView reads the config and preferences and wires the buttons.
 * attemptLogin and onSsoTokenReceived start a SignInTask. That task's doInBackground returns
 * either null or an exception, and onPostExecute turns it into one of three outcomes: reveal the
 * password field, show an error, or run completeLogin. The passwordRequired flag is shared between
 * the UI and the background task, and onStop cancels both tasks.
 */
package com.aldevex.fragments

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activities.WebLoginActivity
import com.aldevex.analytics.HsAnalytics
import com.aldevex.chat.tasks.FcmRegisterDeviceTask
import com.aldevex.events.UserAccountEvent
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.LoginService
import com.aldevex.http.PasswordResetService
import com.aldevex.models.Login
import com.aldevex.security.exceptions.NotAuthenticatedException
import com.aldevex.util.EmailValidator
import com.aldevex.util.KeyboardUtils
import com.aldevex.util.RuntimeConfigUtil
import com.aldevex.util.ViewUtils
import com.aldevex.util.VowRestrictionUtils.VowStateListener
import com.aldevex.widgets.ProgressButton
import events.EventBus
import app.brand.BrandConfig
import app.listings.SessionHelper
import logging.Logger
import tasks.TaskUtils
import prefs.AppPreferences
import java.io.IOException

class SignInDialogFragment : BaseDialogFragment(), SignInListener {
    private var rootView: View? = null
    private var emailLayout: TextInputLayout? = null
    private var passwordLayout: TextInputLayout? = null
    private var loginButton: ProgressButton? = null
    private var forgotPasswordButton: ProgressButton? = null
    private var listener: VowStateListener? = null
    private var signInTask: SignInTask? = null
    private var forgotPasswordTask: ForgotPasswordTask? = null
    /**
     * Starts true and is overwritten from the "mraPasswordNotRequired" config only when the
     * password view exists. The background task can set it back to true. Both verifyLogin and
     * validatePassword read it.
     */
    private var passwordRequired = true

    @SuppressLint("StaticFieldLeak")
    inner class ForgotPasswordTask : AsyncTask<String, Void?, Boolean>() {
        override fun onPreExecute() {
            setLoading(true)
        }

        override fun onPostExecute(result: Boolean) {
            setLoading(false)
            val message = if (result) R.string.forgot_password_succeeded else R.string.forgot_password_failed
            // The alert always uses the password_sent title, whatever the result; only the message
            // changes.
            showAlertDialog(getStringOrNull(R.string.password_sent), getStringOrNull(message), false)
        }

        override fun doInBackground(vararg strings: String): Boolean {
            var result = false
            try {
                val service = PasswordResetService()
                result = service.requestPasswordReset(strings[0])
            } catch (e: Exception) {
                Logger.logException(e, "Exception in sending forgotten password: ")
            }
            return result
        }

        /**
         * The login button is disabled while a reset request runs and re-enabled when it finishes.
         * Nothing happens to the progress state if the forgot-password button was not found.
         */
        private fun setLoading(loading: Boolean) {
            val button = forgotPasswordButton
            if (button != null) {
                if (loading) {
                    button.setLoadingState(true, "Checking account...")
                } else {
                    button.setIsLoading(false)
                }
            }
            loginButton?.isEnabled = !loading
        }
    }

    /**
     * Its arguments are, in order, email, password and SSO token. It returns null on success, or
     * an exception whose type onPostExecute uses to pick the next step.
     */
    inner class SignInTask : AsyncTask<String?, Void?, Exception?>() {
        override fun onPreExecute() {
            setLoading(true)
        }

        override fun onPostExecute(ex: Exception?) {
            setLoading(false)
            // NotAuthenticatedException means the server wants a password, so the hidden password
            // field is shown instead of an error. Any other exception shows its message, with a
            // null message becoming an empty string.
            if (ex != null) {
                if (ex is NotAuthenticatedException) {
                    showPasswordLayout()
                } else {
                    showErrorMessage(ex.message ?: "", false)
                }
            } else {
                completeLogin()
            }
        }

        private fun setLoading(loading: Boolean) {
            // A failure while updating the buttons is logged and swallowed, so onPostExecute still
            // goes on to show the result.
            try {
                val button = loginButton
                if (button != null) {
                    if (loading) {
                        button.setLoadingState(true, "Checking Credentials...")
                    } else {
                        button.setIsLoading(false)
                    }
                }
                forgotPasswordButton?.isEnabled = !loading
            } catch (ex: Exception) {
                Logger.logException(ex)
            }
        }

        /**
         * The token path from onSsoTokenReceived passes null email and password. The form path
         * from attemptLogin passes a null token.
         */
        override fun doInBackground(vararg strings: String?): Exception? {
            val service = LoginService()
            try {
                val login = service.verifyLogin(strings[0], strings[1], strings[2], passwordRequired)
                val status = login.getStatus()
                // A missing status is treated as a network problem and marks the session as logged
                // out.
                if (status == null) {
                    SessionHelper.setLoggedIn(false)
                    return AldeVexException(getStringOrNull(R.string.network_problem))
                } else if ("error" == status) {
                    // The account needs a password to sign in
                    if (login.getErrorType() == Login.NEEDS_PASSWORD) {
                        // Forcing passwordRequired back to true makes the next validatePassword
                        // call insist on a non-empty password, even when config had turned the
                        // field off.
                        passwordRequired = true
                        return NotAuthenticatedException("Password needed")
                    } else {
                        SessionHelper.setLoggedIn(false)
                        return AldeVexException(RuntimeConfigUtil.getString(R.string.wrong_username_or_password))
                    }
                } else if ("success" == status) {
                    // The session is saved with the same email, password and token values sent to
                    // the server. Chat device registration then runs asynchronously, and its
                    // outcome only updates AppPreferences.
                    SessionHelper.saveSession(strings[0], strings[1], strings[2], login, true)
                    if (BrandConfig.getInstance().getBoolean("mraEnableChat")) {
                        FcmRegisterDeviceTask.registerFirebaseAsync(
                            allowReAuthAttempt = true,
                            registrationHolder = object : FcmRegisterDeviceTask.RegistrationCallback {
                                override fun onResult(result: FcmRegisterDeviceTask.Result, message: String?) {
                                    when (result) {
                                        FcmRegisterDeviceTask.Result.ERROR -> AppPreferences.handleRegisterError()
                                        FcmRegisterDeviceTask.Result.SUCCESS -> AppPreferences.handleRegisterSuccess()
                                        else -> {}
                                    }
                                }
                            }
                        )
                    }
                    HsAnalytics.Companion.trackEventFull("account", "login")
                }
            } catch (ex: IOException) {
                return AldeVexException(getStringOrNull(R.string.network_problem))
            } catch (ex: AldeVexException) {
                // The original AldeVexException message is discarded and replaced by the generic
                // network-problem text.
                return AldeVexException(getStringOrNull(R.string.network_problem))
            }
            // Reached on "success" and also for any status string other than null, "error" or
            // "success". In both cases onPostExecute sees null and calls completeLogin.
            return null
        }
    }

    /**
     * Prefers the "email" preference and falls back to "username" when that is empty. The result
     * is "" when neither is stored.
     */
    private fun getSavedEmail(prefs: SharedPreferences): String? {
        var email = prefs.getString("email", "")
        if (email.isNullOrEmpty()) {
            email = prefs.getString("username", "")
        }
        return email
    }

    /**
     * Returns "" for a missing view or null text, so callers never deal with null input.
     */
    private fun getFieldText(field: TextView?): String {
        return field?.text?.toString() ?: ""
    }

    /**
     * The email is validated before any request is made; an invalid address only shows the error
     * on the email field.
     */
    private fun sendPasswordReset(v: View) {
        KeyboardUtils.hideKeyboard(v)
        val email = getFieldText(emailLayout?.editText)
        if (validateEmail(email, "Enter the email associated with your account")) {
            forgotPasswordTask = ForgotPasswordTask()
            forgotPasswordTask!!.execute(email)
        }
    }

    /**
     * When a web login URL is configured, the typed credentials are ignored. Both branches
     * register this fragment as the result listener, so the token later arrives in
     * onSsoTokenReceived. Otherwise only the password is validated, and the email is sent as
     * typed.
     */
    private fun attemptLogin(v: View) {
        val email = getFieldText(emailLayout?.editText)
        val password = getFieldText(passwordLayout?.editText)
        val url = BrandConfig.getInstance().getString("mraWebUserLoginUrl")
        if (url != null) {
            val activity = activity
            if (activity is WebLoginActivity) {
                findNavController().navigate(SignInDirections.toLoginWebFragment())
                LoginWebFragment.Companion.setLoginResultListener(this, this)
            } else {
                val loginFragment = LoginWebFragment.newInstance()
                LoginWebFragment.Companion.setLoginResultListener(this, this)
                FragmentUtils.showFragment(requireActivity().supportFragmentManager, loginFragment)
            }
        } else if (validatePassword(password)) {
            signInTask = SignInTask()
            signInTask!!.execute(email, password, null)
        }
    }

    /**
     * The password field is cleared after every successful login. A listener set through
     * newInstance takes the place of the LOGIN SUCCESSFUL event on the bus. The dialog is
     * dismissed only in alert mode, and a hosting WebLoginActivity is finished.
     */
    private fun completeLogin() {
        KeyboardUtils.hideKeyboard(rootView)
        passwordLayout?.getEditText()?.setText("")
        if (listener != null) {
            listener?.onVowStateChanged(false, false)
        } else {
            EventBus.post(UserAccountEvent(UserAccountEvent.UserAccountAction.LOGIN, UserAccountEvent.UserAccountResult.SUCCESSFUL))
        }
        if (isAlertMode) {
            dismissDialog()
        }
        val activity = activity
        if (activity != null) {
            if (activity is WebLoginActivity) {
                activity.finish()
            }
        }
    }

    private fun showPasswordLayout() {
        passwordLayout?.setVisibility(View.VISIBLE)
    }

    /**
     * Posts the REGISTER action value itself, not a UserAccountEvent as completeLogin does. The
     * clicked view is not used.
     */
    private fun postRegisterEvent(v: View) {
        EventBus.post(UserAccountEvent.UserAccountAction.REGISTER)
    }

    /**
     * Returns false whenever the email layout is missing, even for a valid address. On failure,
     * the given text is shown as the layout's error.
     */
    private fun validateEmail(email: String?, errorString: String): Boolean {
        if (emailLayout != null) {
            if (EmailValidator.isValid(email)) {
                emailLayout?.setErrorEnabled(false)
                return true
            }
            emailLayout?.setError(errorString)
            ViewUtils.attachLayoutWatcher(ViewUtils.ErrorType.Generic, emailLayout)
        }
        return false
    }

    /**
     * Passes when no password is required or the entered one is non-empty. It also returns false
     * when the password layout is missing.
     */
    private fun validatePassword(password: String): Boolean {
        if (passwordLayout != null) {
            if (!passwordRequired || !TextUtils.isEmpty(password)) {
                passwordLayout?.setErrorEnabled(false)
                return true
            }
            passwordLayout?.setError("Invalid password entered")
            ViewUtils.attachLayoutWatcher(ViewUtils.ErrorType.Generic, passwordLayout)
        }
        return false
    }

    /**
     * Starts a token-only sign-in. The email and password arguments are null, so verifyLogin gets
     * only the token and the current passwordRequired value.
     */
    override fun onSsoTokenReceived(token: String?) {
        signInTask = SignInTask()
        signInTask!!.execute(null, null, token)
    }

    /**
     * The header is hidden in alert mode or web-login mode. The saved email and, when a password
     * is required, the saved password are pre-filled. The register button is hidden whenever a
     * listener is set.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_signin, container, false)
        if (rootView != null) {
            val config = BrandConfig.getInstance()
            val prefs = BaseApplication.getSharedPrefs()
            val url = BrandConfig.getInstance().getString("mraWebUserLoginUrl")
            val isAlert = isAlertMode
            if (isAlert || url != null) {
                rootView?.findViewById<View?>(R.id.view_header)?.setVisibility(View.GONE)
            }
            emailLayout = rootView?.findViewById<View?>(R.id.input_layout_email_address) as? TextInputLayout
            val email = rootView?.findViewById<View?>(R.id.email_address) as? TextView
            if (email != null) {
                email.text = getSavedEmail(prefs)
            }
            passwordLayout = rootView?.findViewById<View?>(R.id.input_layout_password) as? TextInputLayout
            val password = rootView?.findViewById<View?>(R.id.password) as TextView?
            if (password != null) {
                // For example, if "mraPasswordNotRequired" is true, passwordRequired becomes
                // false, the field is hidden and emptied, and validatePassword then accepts an
                // empty password.
                passwordRequired = !config.getBoolean("mraPasswordNotRequired")
                if (!passwordRequired) {
                    passwordLayout?.setVisibility(View.GONE)
                    password.text = ""
                } else {
                    password.text = prefs.getString("password", "")
                }
            }
            loginButton = rootView?.findViewById<ProgressButton>(R.id.btn_login)
            loginButton?.setOnClickListener { v -> attemptLogin(v) }
            val registerButton = rootView?.findViewById<View?>(R.id.btn_register)
            if (registerButton != null) {
                registerButton.setVisibility(if (listener != null) View.GONE else View.VISIBLE)
                registerButton.setOnClickListener { v -> postRegisterEvent(v) }
            }
            val forgotPassword = config.getString("mraForgotPasswordUrl")
            forgotPasswordButton = rootView?.findViewById<View?>(R.id.btn_forgot_password) as? ProgressButton
            if (forgotPasswordButton != null) {
                // Only the presence of "mraForgotPasswordUrl" is checked here; the reset request
                // itself goes through PasswordResetService.
                forgotPasswordButton?.setVisibility(if (forgotPassword == null) View.GONE else View.VISIBLE)
                forgotPasswordButton?.setOnClickListener { v -> sendPasswordReset(v) }
            }
            // In web-login mode the whole form is hidden and the login button is relabelled, so
            // tapping it always leads to the web login path in attemptLogin.
            if (url != null) {
                if (emailLayout != null) {
                    emailLayout?.setVisibility(View.GONE)
                }
                if (passwordLayout != null) {
                    passwordLayout?.setVisibility(View.GONE)
                }
                if (forgotPasswordButton != null) {
                    forgotPasswordButton?.setVisibility(View.GONE)
                }
                if (loginButton != null) {
                    loginButton?.setText(this.getString(R.string.sign_in_or_sign_up))
                }
                if (registerButton != null) {
                    registerButton.setVisibility(View.GONE)
                }
            }
        }
        return rootView!!
    }

    fun setListener(listener: VowStateListener?) {
        this.listener = listener
    }

    override val screenName: String
        get() = TAG

    override val dialogId: Int
        get() = R.id.user_account_fragment_container

    override val toolbarTitle: Int
        get() = R.string.sign_in_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Both tasks are handed to TaskUtils.cancelTask every time the fragment stops. Either
     * reference is still null if that task was never started.
     */
    override fun onStop() {
        super.onStop()
        TaskUtils.cancelTask(signInTask, true)
        TaskUtils.cancelTask(forgotPasswordTask, true)
    }

    companion object {
        val TAG: String = SignInDialogFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(listener: VowStateListener? = null): SignInDialogFragment {
            val fragment = SignInDialogFragment()
            fragment.setArguments(Bundle())
            if (listener != null) {
                fragment.setListener(listener)
                fragment.retainInstance = true
                fragment.setSoftInputAdjust(true)
            }
            return fragment
        }
    }
}
