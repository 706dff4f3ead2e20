/*
 * Builds a registration form from the brand configuration's field list, checks what the user
 * typed, posts it to the configured registration URL on a background task, and can then log the
 * user in. onCreate stores the config, and createContentView calls buildFields, which creates one
 * input layout per field and keys it by its urlParameter in fieldLayouts. A register click runs
 * submitRegistration, which calls collectRegistrationParams (and validateField for each field),
 * then either shows the terms dialog or starts RegistrationTask. On success the task saves
 * preferences in the background, and onRegistrationComplete either starts LoginTask, shows an
 * alert, or calls finishRegistration, which notifies the listener or posts an event. formData
 * carries typed text across instance-state saves, and onStop cancels both tasks.
 */
package com.aldevex.fragments

import app.agent2.AgentBranding
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.brand.BrandConfig
import events.EventBus
import events.OpenLinkEvent
import com.google.android.material.textfield.TextInputLayout
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.analytics.HsAnalytics
import com.aldevex.events.UserAccountEvent
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.LocationPostService
import com.aldevex.http.LoginService
import com.aldevex.util.EmailValidator
import com.aldevex.util.PhoneUtils
import com.aldevex.util.VowRestrictionUtils
import com.aldevex.util.ViewUtils
import com.aldevex.util.KeyboardUtils
import com.aldevex.widgets.ProgressButton
import java.io.IOException
import java.util.regex.Pattern
import logging.Logger
import app.listings.SessionHelper
import tasks.TaskUtils

/**
 * fragmentTag is what screenName reports; it defaults to the class's simple name.
 */
class RegisterDialogFragment(private val fragmentTag: String = TAG) : BaseDialogFragment() {
    companion object {
        private val TAG = RegisterDialogFragment::class.java.simpleName
        fun getTag(): String = RegisterDialogFragment.TAG

        @JvmStatic
        fun newInstance(listener: VowRestrictionUtils.VowStateListener? = null): RegisterDialogFragment {
            val fragment = RegisterDialogFragment(getTag())
            fragment.arguments = Bundle()

            listener?.let {
                fragment.setListener(it)
                fragment.retainInstance = true
                fragment.setSoftInputAdjust(true)
            }

            return fragment
        }

        /**
         * These static helpers keep the listener lambdas short; the clicked view is ignored and
         * registration is always submitted through the fragment passed in.
         */
        private fun onRegisterClick(fragment: RegisterDialogFragment, v: View) { fragment.submitRegistration() }
        private fun openTermsOfUse(url: String) { EventBus.post(OpenLinkEvent(url, R.string.terms_of_use)) }
        /**
         * The dialog and button index are ignored; dismissing the alert always finishes
         * registration with the same skip-auto-login flag the alert was built with.
         */
        private fun onAlertDismissed(fragment: RegisterDialogFragment, shouldSkipAutoLogin: Boolean, dialog: DialogInterface, which: Int) {
            fragment.finishRegistration(shouldSkipAutoLogin)
        }
    }
    private var config: BrandConfig? = null
    /**
     * Holds the last successfully collected parameters; the terms dialog's accept path adds to
     * this same map before submitting it.
     */
    private var registrationParams: HashMap<String, String>? = null
    private var fragmentView: View? = null
    private var registerButton: ProgressButton? = null
    private var registrationTask: RegistrationTask? = null
    private var loginTask: LoginTask? = null
    private var listener: VowRestrictionUtils.VowStateListener? = null
    private var alertDialog2: AlertDialog? = null
    /**
     * Starts empty, is replaced by the restored map in createContentView, is read by buildFields
     * to pre-fill fields, and is refilled in onSaveInstanceState.
     */
    private var formData: HashMap<String, String>? = HashMap()
    /**
     * Keyed by urlParameter and filled by buildFields; if two configured fields share a
     * urlParameter, the later layout replaces the earlier one here.
     */
    private val fieldLayouts = HashMap<String, TextInputLayout>()

    /**
     * Walks the configured field list in order, validating each field that has a built layout, and
     * returns null at the first failure so nothing is sent. Fields with no layout are skipped
     * silently. It also returns null after showing a warning when the passwords differ or when a
     * required phone is missing; otherwise it returns the map to post.
     */
    private fun collectRegistrationParams(): HashMap<String, String>? {
        val prefs = BaseApplication.getSharedPrefs()
        var password: String? = null
        var passwordRepeat: String? = null
        var phoneFound = false

        val params = HashMap<String, String>()
        params["app"] = "android"
        params["market"] = config?.getInt("mraMarketNumber").toString()
        params["agent_id"] = prefs.getString("agentId", "") ?: ""

        val fieldList = config?.getBundleList("mraUserRegistrationFieldList")
        fieldList?.forEach { f ->
            val urlParam = f.getString("urlParameter")
            val layout = urlParam?.let { fieldLayouts[urlParam] }

            if (layout != null && layout.editText != null) {
                val editText = layout.editText
                // The trim drops every character at or below the space code, so control characters
                // at either end are removed as well as spaces.
                val text = editText?.text.toString().trim { it <= ' ' }
                val validated = validateField(f, layout, text)
                if (!validated) {
                    editText?.requestFocus()
                    return null
                }
                // Password values are kept for the later comparison, and the repeat value is kept
                // only for that comparison and never sent. Any parameter whose name contains
                // "phone", such as "home_phone", counts once it has text.
                if (urlParam != null) {
                    if (urlParam.equals("password", true)) {
                        password = text
                    }
                    else if (urlParam.equals("password_repeat", true)) {
                        passwordRepeat = text
                    }
                    else if (urlParam.contains("phone") && text.isNotEmpty()) {
                        phoneFound = true
                    }

                    if (!urlParam.equals("password_repeat",true)) {
                        params.put(urlParam, text)
                    }
                }
            }
        }

        // passwordRepeat stays null when no password_repeat field is configured, so a form with a
        // password field passes only if it also has a matching repeat field.
        if (password != null && password != passwordRepeat) {
            showDialogWithMessageRes(R.string.warning, R.string.passwords_do_not_match)
            return null
        }

        val requirePhone = config?.getBoolean("mraRequireRegistrationPhone") ?: false
        if (requirePhone && !phoneFound) {
            showDialogWithMessageRes(R.string.warning, R.string.missing_phone)
            return null
        }

        // The default agent_id set above is already the stored value or empty; this only
        // overwrites it when a non-empty agent id is stored.
        val agentId = prefs.getString("agentId", null)
        if (!TextUtils.isEmpty(agentId)) {
            params["agent_id"] = agentId!!
        }

        return params
    }
    /**
     * Stops the button's loading state before showing the error so the user can submit again.
     */
    private fun onRegistrationError(error: String) {
        if (registerButton != null) {
            registerButton?.setIsLoading(false)
            alertDialog2?.dismiss()
        }
        showErrorMessage(error, false)
    }
    /**
     * Reads back the credentials that saveRegistrationPrefs wrote. If there is no context, no
     * login starts and registration is never finished from this path.
     */
    private fun startLogin() {
        if (context != null) {
            val prefs = BaseApplication.getSharedPrefs()
            val userName = prefs.getString("username", "")
            val password = prefs.getString("password", "")
            val token = prefs.getString("token", "")

            loginTask = LoginTask(userName, password, token)
            loginTask?.execute()
        }
    }

    /**
     * Used as a fallback by phone validation: it looks for the email field under "email_address"
     * and then "email_address_1", and passes the phone value and that email's text to
     * PhoneUtils.isTestAccount. It returns false when neither field exists.
     */
    private fun emailMatches(phoneNumber: String): Boolean {
        val matches: Boolean
        var layout = fieldLayouts["email_address"]
        if (layout == null) {
            layout = fieldLayouts["email_address_1"]
        }
        if (layout != null && layout.editText != null) {
            val editText = layout.editText
            matches = PhoneUtils.isTestAccount(phoneNumber, editText?.text.toString())
        } else {
            matches = false
        }
        return matches
    }
    /**
     * The layout is inflated without a parent, so the caller must add it to a container. The id is
     * the caller's field index plus one, and save is enabled so the view keeps its own state.
     */
    protected fun createFieldLayout(fieldId: Int, hint: String?): TextInputLayout {
        val layout = LayoutInflater.from(activity).inflate(R.layout.view_text_input_layout, null, false) as TextInputLayout
        layout.setHint(hint)
        layout.id = fieldId
        layout.isSaveEnabled = true
        return layout
    }

    /**
     * Tracking runs only after the params are collected without error, whether the terms dialog
     * was shown or the request was sent. The "vow registration" tag needs both a listener and a
     * non-empty vow terms URL.
     */
    protected fun submitRegistration() {
        KeyboardUtils.hideKeyboard(fragmentView)
        registrationParams = collectRegistrationParams()

        val params = registrationParams
        if (params != null) {
            //check for terms and conditions agreement
            if (config?.getBoolean("mraRequireTermsOnRegistration") == true) {
                showTermsDialog()
            } else {
                submitToServer(params)
            }
            var trackingTag = "register"
            if (listener != null) {
                if (!TextUtils.isEmpty(config?.getString("mraVowTermsUrl"))) {
                    trackingTag = "vow registration"
                }
            }

            HsAnalytics.trackEventFull("account", trackingTag)
        }
    }
    /**
     * Picks between finishing silently and showing an alert. With no server message, no
     * instruction text and the finished-alert flag off, it logs in or finishes directly.
     * Otherwise, a server message gets the activate title. Without a message, the instruction text
     * gets the account-created title. If there is neither, which happens only when the alert flag
     * is on, the default activate title and message are used.
     */
    protected fun onRegistrationComplete(message: String?, shouldSkipAutoLogin: Boolean) {
        var msg = message
        val instruction = config?.getString("mraVowInstructionText")
        if (TextUtils.isEmpty(msg) && TextUtils.isEmpty(instruction))  {
            val alertFinished = config?.getBoolean("mraShowRegistrationFinishedAlert") == true
            if (!alertFinished) {
                if (!shouldSkipAutoLogin) {
                    startLogin()
                } else {
                    finishRegistration(shouldSkipAutoLogin)
                }
                return
            }
        }

        var title: String?
        if (!TextUtils.isEmpty(msg)) {
            title = getStringOrNull(R.string.activate_account_title)
        } else {
            title = getStringOrNull(R.string.account_created_title)
            if (TextUtils.isEmpty(instruction)) {
                title = getStringOrNull(R.string.activate_account_title)
                msg = getStringOrNull(R.string.activate_account_message)
            } else {
                msg = instruction
            }
        }

        // With no activity, no alert is built, so the OK handler that would call
        // finishRegistration never runs.
        val b = if (activity != null) AlertDialog.Builder(activity!!) else null
        b?.setTitle(title)?.setMessage(msg)?.setCancelable(false)?.setNeutralButton(getStringOrNull(R.string.ok)) { dialog, which -> RegisterDialogFragment.onAlertDismissed(this, shouldSkipAutoLogin, dialog, which) }
        b?.show()
    }
    /**
     * ORs the matching editor action into the existing options; an unrecognized returnKeyType
     * leaves them as they were.
     */
    protected fun applyImeOption(currentImeOptions: Int, returnKeyType: String): Int {
        var imeOptions = currentImeOptions
        if (returnKeyType.equals("next", true)) {
            imeOptions = imeOptions or EditorInfo.IME_ACTION_NEXT
        } else if (returnKeyType.equals("done", true)) {
            imeOptions = imeOptions or EditorInfo.IME_ACTION_DONE
        } else if (returnKeyType.equals("search", true)) {
            imeOptions = imeOptions or EditorInfo.IME_ACTION_SEARCH
        } else if (returnKeyType.equals("send", true)) {
            imeOptions = imeOptions or EditorInfo.IME_ACTION_SEND
        }
        return imeOptions
    }
    protected fun getConfig(): BrandConfig? {
        return this.config
    }
    protected fun getRegistrationParams(): HashMap<String, String>? {
        return this.registrationParams
    }
    /**
     * Applies three separate steps: input class and variation, then the autocorrect flag, then
     * capitalization. A null or "default" type becomes plain text, and a null value for
     * autocorrect or capitalization clears those flags. For example, "email", null and "words"
     * give class text with the email-address variation and cap-words, without autocorrect.
     * Unrecognized strings leave that step unchanged.
     */
    protected fun applyInputType(currentInputType: Int, fieldType: String?, autoCorrectType: String?, capitalizeType: String?): Int {
        var inputType = currentInputType

        if (fieldType == null || fieldType.equals("default", true)) {
            inputType = inputType or InputType.TYPE_CLASS_TEXT
        } else if (fieldType.equals("email", true)) {
            inputType = inputType or InputType.TYPE_CLASS_TEXT
            inputType = inputType or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        } else if (fieldType.equals("number", true)) {
            inputType = inputType or InputType.TYPE_CLASS_NUMBER
        } else if (fieldType.equals("name", true)) {
            inputType = inputType or InputType.TYPE_CLASS_TEXT
            inputType = inputType or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        } else if (fieldType.equals("password", true)) {
            inputType = inputType or InputType.TYPE_CLASS_TEXT
            inputType = inputType or InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else if (fieldType.equals("phone", true)) {
            inputType = inputType or InputType.TYPE_CLASS_PHONE
        }

        if (autoCorrectType == null || autoCorrectType.equals("no", true)) {
            inputType = inputType and InputType.TYPE_TEXT_FLAG_AUTO_CORRECT.inv()
        } else if (autoCorrectType.equals("yes", true)) {
            inputType = inputType or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
        }

        if (capitalizeType == null || capitalizeType.equals("none", true)) {
            // The "none" case clears all three capitalization flags at once, so any caps already
            // in the current input type are removed.
            inputType = inputType and (InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_CAP_WORDS).inv()
        } else if (capitalizeType.equals("words", true)) {
            inputType = inputType or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        } else if (capitalizeType.equals("sentences", true)) {
            inputType = inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }

        return inputType
    }
    /**
     * The listener is called only when config is present and gets the terms-required flag with the
     * skip flag. Without a listener, a successful REGISTER event is posted. In alert mode the
     * dialog is then dismissed.
     */
    protected fun finishRegistration(shouldSkipAutoLogin: Boolean) {
        if (registerButton != null) {
            registerButton?.setIsLoading(false)
            alertDialog2?.dismiss()
        }
        if (listener != null) {
            config?.let {
                val termsRequired = it.getBoolean("mraRequireTermsOnRegistration")
                listener?.onVowStateChanged(shouldSkipAutoLogin, termsRequired)
            }
        } else {
            EventBus.post(
                UserAccountEvent(
                    UserAccountEvent.UserAccountAction.REGISTER,
                    UserAccountEvent.UserAccountResult.SUCCESSFUL,
                    shouldSkipAutoLogin
                )
            )
        }

        if (isAlertMode) {
            dismissDialog()
        }
    }
    /**
     * formData must be restored before buildFields runs, or restored text would not pre-fill the
     * new fields. The field list comes from config, which onCreate sets, so this relies on
     * onCreate having run first.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_register, container, false)

        if (fragmentView != null) {

            if (savedInstanceState != null) {
                formData = savedInstanceState.getSerializable("formData") as HashMap<String, String>?
            }

            if (isAlertMode) {
                // In alert mode the header view is hidden, presumably because the dialog supplies
                // its own chrome.
                fragmentView?.findViewById<View>(R.id.view_header)?.visibility = View.GONE
            }

            val fieldList = config?.getBundleList("mraUserRegistrationFieldList")
            fieldList?.let { fList ->
                fragmentView?.let { buildFields(fList, it) }
            }

            registerButton = fragmentView?.findViewById<View>(R.id.btn_register) as ProgressButton
            registerButton?.setOnClickListener { v -> onRegisterClick(this, v) }

            val termsText = fragmentView?.findViewById<TextView>(R.id.terms_conditions_text_and_link)
            val termsUrl = BrandConfig.instance.getString("mraTermsOfUseUrl")
            val brandName = BrandConfig.instance.getBrandName()

            if (termsText != null) {
                // The terms text is built from a string resource formatted with the brand name and
                // URL, and its links are routed to openTermsOfUse, which posts an OpenLinkEvent.
                // Without a terms URL the whole view is hidden.
                if (termsUrl != null) {
                    val t = getString(R.string.registration_terms_and_link_text, brandName, termsUrl)
                    val htmlText = ViewUtils.fromHtmlWithLinks(t) { a -> RegisterDialogFragment.openTermsOfUse(a) }
                    termsText.text = htmlText
                    termsText.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    termsText.visibility = View.GONE
                }
            }
        }

        return fragmentView!!
    }

    /**
     * Called from RegistrationTask's background method after a successful response. Email comes
     * from "email_address" or "email_address_1", and username falls back to that email. The
     * password is stored only when auto-login is not skipped, and loggedIn is set to the opposite
     * of the skip flag. All edits are committed together by apply.
     */
    protected fun saveRegistrationPrefs(registrationParams: Map<String, String>, shouldSkipAutoLogin: Boolean) {
        val editor = BaseApplication.getSharedPrefs().edit()

        var email = registrationParams.get("email_address")
        if (email == null) {
            email = registrationParams.get("email_address_1")
        }
        email?.let {
            editor.putString("email", email)
        }

        var username = registrationParams.get("username")
        if (username != null) {
            editor.putString("username", username)
        } else {
            if (email != null) {
                editor.putString("username", email)
            }
        }

        var password = registrationParams.get("password")
        password?.let {
            if (!shouldSkipAutoLogin) {
                editor.putString("password", password)
            }
        }

        // Name resolution: "fullname" wins. Otherwise first_name and last_name are used as a pair,
        // and if either is missing both are replaced by fname and name. For example, first_name
        // "Ann" without last_name switches to the fname/name pair, and nothing is stored unless
        // that pair is complete.
        var fullName: String? = registrationParams.get("fullname")
        if (fullName == null) {
            var first = registrationParams.get("first_name")
            var last = registrationParams.get("last_name")
            if (first == null || last == null) {
                first = registrationParams.get("fname")
                last = registrationParams.get("name")
            }
            if (first != null && last != null) {
                editor.putString("firstName", first)
                editor.putString("lastName", last)
                fullName = first + " " + last
            }
        }
        fullName?.let {
            editor.putString("fullName", fullName)
        }

        // Reads "agentId", the key RegistrationTask copies from the server response, not the
        // "agent_id" key that was sent. Errors from fetching the agent are only printed and do not
        // stop the preferences from being saved.
        val agentId = registrationParams.get("agentId")
        agentId?.let {
            editor.putString("agentId", agentId)
            try {
                AgentBranding.fetchAgent(agentId, false)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: AldeVexException) {
                e.printStackTrace()
            }
        }

        editor.putBoolean("loggedIn", !shouldSkipAutoLogin)
        editor.apply()
    }
    override val screenName: String
        get() = this.fragmentTag
    /**
     * The button shows its loading state before the task starts; a null params map creates no
     * task. Each call replaces the stored task reference that onStop cancels.
     */
    protected fun submitToServer(params: MutableMap<String, String>?) {
        registerButton?.setLoadingState(true, "Submitting registration...")
        registrationTask = if (params != null) RegistrationTask(params) else null
        registrationTask?.execute()
    }
    fun setListener(listener: VowRestrictionUtils.VowStateListener?) {
        this.listener = listener
    }
    /**
     * Creates one layout per entry that has a urlParameter; entries without one are skipped, so
     * layout ids follow list positions and can have gaps. If an inflated layout has no edit text,
     * the method returns and no later fields are built. Saved formData text is applied before the
     * input type and IME options.
     */
    protected fun buildFields(registrationFields: ArrayList<Bundle>, fragmentView: View) {
        val fieldContainer = fragmentView.findViewById<View>(R.id.registration_fields) as ViewGroup
        val count = registrationFields.size
        for (i in 0 until count) {
            val params = registrationFields[i]
            val urlParameter = params.getString("urlParameter")

            if (urlParameter != null) {
                val layout = createFieldLayout(i + 1, params.getString("displayName"))
                fieldContainer.addView(layout)
                val editText = layout.editText

                if (editText == null) {
                    return
                }

                if (formData?.containsKey(urlParameter) == true) {
                    editText.setText(formData?.get(urlParameter))
                }

                val fieldType = params.getString("inputType")
                val autoCorrect = params.getString("autoCorrectType")
                val capType = params.getString("capType")
                editText.inputType = applyInputType(editText.inputType, fieldType, autoCorrect, capType)

                val returnKeyType = params.getString("returnKeyType")
                if (returnKeyType != null) {
                    editText.imeOptions = applyImeOption(editText.imeOptions, returnKeyType)
                }

                fieldLayouts[urlParameter] = layout
            }
        }
    }
    /**
     * Accepting adds termsofuse=1 to the stored params and submits the same map. Declining or
     * cancelling sends nothing, and the form stays open for another try.
     */
    protected fun showTermsDialog() {
        val termsDialog = VowTermsDialogFragment.newInstance(object: VowTermsDialogFragment.VowTermsListener {
            override fun onAccept() {
                getRegistrationParams()?.put("termsofuse", "1")
                submitToServer(getRegistrationParams())
            }
            override fun onDecline() {
                //not going to continue
            }
            override fun onCancelled() { }
        })
        FragmentUtils.showFragment(fragmentManager, termsDialog)
    }
    /**
     * Routine checks run only on non-empty values, so an empty field passes them and can fail only
     * the minimum-length rule. Unknown routines pass. A phone that fails the phone check still
     * passes if emailMatches accepts it. On success the error display is turned off; on failure
     * the message is shown on the layout.
     */
    protected fun validateField(fieldParams: Bundle, fieldView: TextInputLayout, fieldValue: String): Boolean {
        val fieldName = fieldParams.getString("displayName")
        val validationRoutine = fieldParams.getString("validationRoutine")

        var errorMessage: String? = null
        var result = true
        if (fieldValue.length > 0 && validationRoutine != null) {

            if ("email".equals(validationRoutine, true)) {
                result = EmailValidator.isValid(fieldValue)
                if (!result) {
                    errorMessage = getStringOrNull(R.string.invalid_email_address)
                }
            } else if ("password".equals(validationRoutine, true)) {
                result = isValidPassword(fieldValue) ?: true
                if (!result) {
                    errorMessage = getStringOrNull(R.string.invalid_password)
                }
            } else if ("phone".equals(validationRoutine, true)) {
                result = PhoneUtils.isValidPhone(fieldValue, false)
                if (!result) {
                    result = emailMatches(fieldValue)
                    if (!result) {
                        errorMessage = getStringOrNull(R.string.invalid_phone)
                    }
                }
            } else if ("zipcode".equals(validationRoutine, true)) {
                result = isValidZip(fieldValue) ?: true
                if (!result) {
                    errorMessage = getStringOrNull(R.string.invalid_zip_code)
                }
            } else {
                //default is success
            }
        }

        // Bundle.getInt returns 0 when the key is absent, so fields without a minimum skip the
        // length check.
        val minValueLength = fieldParams.getInt("minValueLength")

        if (result && minValueLength > 0) {
            // Phone fields are special: when registration phones are not required, an empty value
            // passes any minimum. With minimum 10, "" passes and "12345" fails; when phones are
            // required, "" fails too.
            if ("phone".equals(validationRoutine, true)) {
                val requireRegistrationPhone = BrandConfig.instance.getBoolean("mraRequireRegistrationPhone")
                if ((requireRegistrationPhone || fieldValue.length != 0) && fieldValue.length < minValueLength) {
                    result = false
                }
            } else {
                if (fieldValue.length < minValueLength) {
                    result =  false
                }
            }

            if (!result) {
                // A length failure replaces any earlier message with the missing-field text
                // followed by the field's display name.
                errorMessage = getStringOrNull(R.string.missing_register_field) + " " + fieldName
            }
        }

        if (!result) {
            fieldView.error = errorMessage
        } else {
            fieldView.isErrorEnabled = false
        }

        return result
    }
    /**
     * The whole value must be 6 to 25 ASCII letters or digits: "abc123" matches, while "abc12" and
     * "abc-123" do not. Null input gives null, which validateField treats as valid.
     */
    protected fun isValidPassword(password: String?): Boolean? {
        val p = Pattern.compile("[a-zA-Z0-9]{6,25}")
        return password?.let { p.matcher(it).matches() }
    }
    override val dialogId: Int
        get() = R.id.user_account_fragment_container
    override val toolbarTitle: Int
        get() = R.string.register
    /**
     * Only exactly five digits match, so "12345" passes and "12345-6789" fails; null input gives
     * null.
     */
    protected fun isValidZip(zipcode: String?): Boolean? {
        //must match 5 digits and only digits
        val p = Pattern.compile("[0-9]{5}")
        return zipcode?.let { p.matcher(it).matches() }
    }
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Hides the keyboard so it does not stay open over the screen after the dialog is
        // cancelled.
        KeyboardUtils.hideKeyboard(fragmentView)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured here so that createContentView and the tasks read the same config instance.
        config = BrandConfig.instance
    }
    /**
     * Copies each field's current text into formData under its urlParameter before the map is
     * serialized. Keys from earlier saves stay in the map, and restoring reads the same "formData"
     * key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        for ((k, l) in fieldLayouts) {
            if (l.editText != null) {
                formData?.set(k, l.editText?.text.toString())
            }
        }
        outState.putSerializable("formData", formData)
    }
    override fun onStop() {
        super.onStop()
        // Both running tasks are passed to TaskUtils.cancelTask when the fragment stops, so
        // neither keeps working for a fragment that is no longer visible.
        TaskUtils.cancelTask(registrationTask, true)
        TaskUtils.cancelTask(loginTask, true)
    }

    /**
     * doInBackground returns null on success or an error string otherwise. dialogMessage and
     * shouldSkipAutoLogin are set in the background and read in onPostExecute, which then chooses
     * completion or error.
     */
    inner class RegistrationTask(private val params: MutableMap<String, String>) : AsyncTask<Void?, Void?, String?>() {
        private var dialogMessage: String? = null
        private var shouldSkipAutoLogin = false

        override fun doInBackground(vararg args: Void?): String? {
            var error: String? = null
            val client = LocationPostService()
            try {
                // Posts the collected params to the configured registration URL through
                // LocationPostService.
                val response = client.postWithLocation(getConfig()
                    ?.getString("mraUserRegistrationUrl"), this.params)

                if (response != null) {
                    if (response.status == "success") {
                        dialogMessage = response.dialogMessage
                        shouldSkipAutoLogin = response.shouldSkipAutoLogin()
                        // The server's agent id is written into the same params map so that
                        // saveRegistrationPrefs, called next, can store it and fetch that agent.
                        this.params["agentId"] = response.agentId

                        // manual login also keeps the user logged out and skips auto-login
                        shouldSkipAutoLogin = shouldSkipAutoLogin || (getConfig()?.getBoolean("mraRequireManualLogin") ?: false)
                        saveRegistrationPrefs(this.params, shouldSkipAutoLogin)
                    } else {
                        // A failure response without its own error text falls back to the generic
                        // error string, so onPostExecute always sees a non-null error on failure.
                        error = response.error
                        if (error == null) {
                            error = getStringOrNull(R.string.an_error_has_occurred)
                        }
                    }
                } else {
                    error = getStringOrNull(R.string.an_error_has_occurred)
                }
            } catch (e: IOException) {
                error = getStringOrNull(R.string.network_problem)
                e.printStackTrace()
            } catch (e: AldeVexException) {
                error = getStringOrNull(R.string.an_error_has_occurred)
                e.printStackTrace()
            }
            return error
        }
        override fun onPostExecute(result: String?) {
            if (result == null) {
                onRegistrationComplete(dialogMessage, shouldSkipAutoLogin)
            } else {
                onRegistrationError(result)
            }
        }
    }

    /**
     * Runs after registration when auto-login is not skipped, using the username, password and
     * token read from preferences.
     */
    private inner class LoginTask(
        private val userName: String?,
        private val password: String?,
        private val token: String?) : AsyncTask<Void, Void, String?>() {

        override fun doInBackground(vararg params: Void?): String? {
            var error: String? = null
            try {
                val loginService = LoginService()
                val loginResponse = loginService.verifyLogin(this.userName, this.password)

                // On success the session is saved on the worker thread; onPostExecute then
                // finishes registration with auto-login not skipped.
                if (loginResponse.status != null && "success" == loginResponse.status) {
                    SessionHelper.saveSession(this.userName, this.password, this.token, loginResponse, false)
                } else {
                    error = loginResponse.error
                    // An empty error from the service, not just a null one, is replaced with the
                    // generic message.
                    if (TextUtils.isEmpty(error)) {
                        error = getStringOrNull(R.string.an_error_has_occurred)
                    }
                }
            } catch (e: IOException) {
                error = getStringOrNull(R.string.network_problem)
                Logger.logError(e, "Error signing in user")
            } catch (e: AldeVexException) {
                error = getStringOrNull(R.string.an_error_has_occurred)
                Logger.logError(e, "Error signing in user")
            }
            return error
        }
        override fun onPostExecute(result: String?) {
            // A null result means the login succeeded. Failures go through the same error path as
            // registration, which stops the button's loading state so the user can try again.
            if (result == null) {
                finishRegistration(false)
            } else {
                onRegistrationError(result)
            }
        }
    }
}
