/*
 * Shows the login page in a WebView with JavaScript and DOM storage turned on. Every navigation
 * the page starts passes through onLoginResult, which lets the WebView continue unless the URL
 * carries a token. The listener sits in the companion object and is shared by all instances, so it
 * must be registered before the redirect arrives; it is cleared when its owner is destroyed. How
 * the screen closes depends on the host: inside WebLoginActivity it pops the navigation back
 * stack, and anywhere else it dismisses the dialog.
 */
package com.aldevex.fragments

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebResourceRequest
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import app.brand.BrandConfig
import com.aldevex.R
import com.aldevex.activities.WebLoginActivity
import com.aldevex.db.network.NetworkService

/**
 * Loads the brand's web login page (mraWebUserLoginUrl). When the page redirects to a URL that
 * carries a "token" query parameter, the token goes to the registered SignInListener and this
 * screen closes.
 */
class LoginWebFragment : BaseDialogFragment() {

    companion object {
        @JvmField
        val TAG = LoginWebFragment::class.java.simpleName

        private var loginResultListener: SignInListener? = null

        @JvmStatic
        fun newInstance(): LoginWebFragment = LoginWebFragment()

        /**
         * The listener gets the login result until the owner is destroyed.
         */
        @JvmStatic
        fun setLoginResultListener(owner: LifecycleOwner, listener: SignInListener) {
            loginResultListener = listener
            owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    // Compared by identity, so when a newer listener from another owner has
                    // replaced this one, the older owner's destroy leaves it in place.
                    if (loginResultListener === listener) {
                        loginResultListener = null
                    }
                }
            })
        }
    }

    @JvmField
    var networkService: NetworkService? = null

    override val screenName: String
        get() = TAG

    override val toolbarTitle: Int
        get() = R.string.sign_in_title

    @SuppressLint("SetJavaScriptEnabled")
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_web_base, container, false)
        val progressBar = rootView.findViewById<View>(R.id.progress_bar)
        val webView = rootView.findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true keeps the WebView from loading the token URL itself; false lets it
            // load the page normally.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return onLoginResult(request.url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // Hidden once a page finishes; nothing here shows it again.
                progressBar.visibility = View.GONE
            }
        }
        val url = BrandConfig.getInstance().getString("mraWebUserLoginUrl")
        // With no URL configured, nothing is loaded into the WebView.
        if (url != null) {
            webView.loadUrl(url)
        }
        return rootView
    }

    private fun onLoginResult(uri: Uri): Boolean {
        // Example: a redirect whose query holds token=abc hands "abc" on; a URL without a token
        // parameter returns false and the page loads.
        val token = uri.getQueryParameter("token") ?: return false
        // With no listener registered, the token is dropped, but the screen still closes below.
        loginResultListener?.onSsoTokenReceived(token)
        if (activity is WebLoginActivity) {
            findNavController().popBackStack()
        } else {
            dismissDialog()
        }
        return true
    }
}
