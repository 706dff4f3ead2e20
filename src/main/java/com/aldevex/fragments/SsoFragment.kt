/*
 * Dialog that starts a web sign-in and passes its result on. onCreate needs a JSON object, taken
 * from the constructor or, for a recreated fragment, reparsed from the json argument, and stores
 * its url member in the application-wide CredentialsViewModel. Each onStart adds a
 * LoginWebFragment to the dialog container unless one already exists, and onCreateView hands this
 * fragment to LoginWebFragment as its result listener. When onSsoTokenReceived fires, the login
 * button shows a loading state, the account listener receives the stored credentials, and the
 * token is saved.
 */
package com.aldevex.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.util.ViewUtils
import com.aldevex.util.VowRestrictionUtils.VowStateListener
import com.aldevex.viewmodel.CredentialsViewModel
import com.aldevex.widgets.ProgressButton
import androidx.lifecycle.ViewModelProvider

class SsoFragment(json: JsonElement? = null, private val fragmentTag: String = TAG): BaseDialogFragment(), SignInListener {

    companion object {
        @JvmField
        val TAG = SsoFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(
            listener: VowStateListener?,
            json: JsonElement?
        ): SsoFragment? {
            // Returns null when json is null, so callers must check the result.
            var fragment: SsoFragment? = null
            if (json != null) {
                fragment = SsoFragment(json, TAG)
            }
            val args = Bundle()
            if (fragment != null) {
                args.putString("json", json.toString())
                fragment.arguments = args
                if (listener != null) {
                    fragment.setListener(listener)
                    // Only when a listener is set is the instance kept across configuration
                    // changes, and that listener is kept with it.
                    fragment.retainInstance = true
                    fragment.setSoftInputAdjust(true)
                }
            }
            return fragment
        }
    }

    private var mJson: JsonElement? = json

    /**
     * Scoped to the application's store, so the instance outlives this fragment and is shared with
     * anything else that reads that store.
     */
    private val ssoIntegrationVM: CredentialsViewModel by lazy {
        val application = BaseApplication.getApp()
        ViewModelProvider(application, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(CredentialsViewModel::class.java)
    }


    interface MlsAccountListener {
        fun onCredentialsReady(username: String?, password: String?)
    }

    private var loginButton: ProgressButton? = null
    private var rootView: View? = null
    private var listener: VowStateListener? = null
    private var accountListener: MlsAccountListener? = null

    private fun showLoginWebFragment() {
        val fragmentManager = requireActivity().supportFragmentManager
        // A login page already shown, or restored with the screen, is not added again.
        if (fragmentManager.fragments.any { it is LoginWebFragment }) return
        val ft = fragmentManager.beginTransaction()
        ft.add(resolveDialogId(), LoginWebFragment())
        // Back removes the login page before it removes this dialog.
        ft.addToBackStack(null)
        ft.commit()
    }

    fun setAccountListener(accountListener: MlsAccountListener) {
        this.accountListener = accountListener
    }

    fun setListener(listener: VowStateListener?) {
        this.listener = listener
    }

    fun resetButtonState() {
        ViewUtils.setKeyboardVisibleDelayed(activity, loginButton, false, 0)
    }

    /**
     * The account listener gets the currently stored username and password, each null if not yet
     * set, before the token is saved.
     */
    override fun onSsoTokenReceived(token: String?) {
        loginButton?.setLoadingState(true, getString(R.string.checking_your_credentials))
        accountListener?.onCredentialsReady(MlsAuthenticationUtil.getUsernamePreference().value as String?, MlsAuthenticationUtil.getEffectivePasswordLiveData().value as String?)
        MlsAuthenticationUtil.saveToken(token)
    }

    public override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_sso, container, false)
        loginButton = rootView?.findViewById(R.id.btn_login)
        loginButton?.let {
            it.setText(getString(R.string.sign_in_or_sign_up))
        }
        return rootView!!
    }

    override val screenName: String
        get() = fragmentTag

    override val alertDialogId: Int
        get() = R.id.action_sheet_container

    override val dialogId: Int
        get() = R.id.action_sheet_container

    override val toolbarTitle: Int
        get() = R.string.sign_in_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the JSON to be an object. Gson's asJsonObject throws IllegalStateException
        // otherwise. A restored fragment reads it back from its arguments.
        val jsonObj = (mJson ?: JsonParser.parseString(requireArguments().getString("json"))).asJsonObject
        val url = jsonObj.get("url")
        ssoIntegrationVM.unquotedValue = url.toString()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This fragment is handed over as the login result listener each time its view is created.
        LoginWebFragment.setLoginResultListener(this, this)
        return inflater.inflate(R.layout.fragment_sso, container, false)
    }


    // TODO: Clean this up
    override fun onStart() {
        super.onStart()
        // Runs on every start, and the check in showLoginWebFragment keeps it to one login page.
        showLoginWebFragment()
    }
}
