/*
 * Shows a web page whose URL comes from the navigation arguments inside a full-screen WebView, and
 * handles login state, loading indicators, popups, file picking and closing. onCreateView first
 * builds the request headers and copies cookies so the first load is authenticated. It then
 * installs WebAppViewClient and a WebChromeClient, applies the WebView settings and loads the URL.
 * The "web_app" loading flag in the view model is set to true on view creation, on each page start
 * and on swipe refresh, and only onPageFinished clears it. filePathCallback links
 * onShowFileChooser to the result of fileChooserLauncher. Back presses are caught in onCreate, so
 * they never step back through the WebView's own history.
 */
package com.aldevex.activityfeed.ui

import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewClientCompat
import androidx.webkit.WebViewFeature
import app.brand.BrandConfig
import app.databinding.FragmentWebAppBinding
import state.LoadingFlagStatus
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activityfeed.vm.WebAppViewModel
import com.aldevex.http.BaseHttpService
import com.aldevex.util.ktx.titleTextView
import com.aldevex.util.ktx.viewModels
import com.aldevex.util.loading.LoadingUIElement
import logging.Logger
import java.net.URI
import java.net.URL
import java.net.URLConnection

class WebAppFragment : Fragment() {
    private lateinit var binding: FragmentWebAppBinding
    private val viewModel: WebAppViewModel by viewModels()

    /**
     * The arguments are read lazily, the first time onCreateView uses args.url. A fragment created
     * without an arguments bundle throws at that point, not at construction.
     */
    private val args: WebAppFragmentArgs by NavArgsLazy(WebAppFragmentArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }

    /**
     * Does nothing unless the host is an AppCompatActivity. In that case the toolbar becomes the
     * action bar, its title text is hidden, and the close icon pops the navigation stack.
     */
    private fun setupToolbar() {
        (activity as? AppCompatActivity)?.let { al ->
            al.setSupportActionBar(binding.toolbar)
            binding.toolbar.setNavigationOnClickListener {
                findNavController().navigateUp()
            }
            binding.toolbar.titleTextView?.visibility = View.GONE
            binding.toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24)
        }
    }

    /**
     * Receives the fragment's view model and a close action, so all navigation stays in the
     * fragment. The loading flag is keyed by the same "web_app" string the fragment uses.
     */
    class WebAppViewClient(
        private val viewModel: WebAppViewModel,
        private val onClose: () -> Unit,
    ) : WebViewClientCompat() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            viewModel.loadingStatus.updateStatus("web_app", LoadingFlagStatus(false))
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            viewModel.loadingStatus.setStatus(
                "web_app",
                LoadingFlagStatus(true),
                LoadingUIElement.PROGRESS_BAR
            )
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            Logger.debug("Webview: ${request?.url?.toString()}")
            request?.requestHeaders?.let { map ->
                for (entry in map.entries) {
                    Logger.debug("Webview shouldInterceptRequest Header: ${entry.key}")
                }
            }

            val forcedUrlStr = request?.url?.toString()
            if (forcedUrlStr != null && forcedUrlStr.startsWith("http://")) {
                try {
                    val httpsEquiv = forcedUrlStr.replace("http://", "https://")
                    val conn = FirebasePerfUrlConnection.instrument(URL(httpsEquiv).openConnection()) as URLConnection
                    return WebResourceResponse(
                        conn.contentType,
                        conn.contentEncoding,
                        conn.getInputStream()
                    )
                } catch (e: Exception) {
                    Logger.error(e)
                }
            }
            return super.shouldInterceptRequest(view, request)
        }

        /**
         * Overload used by older WebView versions. Unlike the request-based version, it passes the
         * rewritten https URL to super when the fetch fails.
         */
        @Suppress("OVERRIDE_DEPRECATION")
        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            var forcedUrlStr = url
            if (forcedUrlStr != null && forcedUrlStr.startsWith("http://")) {
                try {
                    forcedUrlStr = forcedUrlStr.replace("http://", "https://")
                    val conn = FirebasePerfUrlConnection.instrument(URL(forcedUrlStr).openConnection()) as URLConnection
                    return WebResourceResponse(
                        conn.contentType,
                        conn.contentEncoding,
                        conn.getInputStream()
                    )
                } catch (e: Exception) {
                    Logger.error(e)
                }
            }
            return super.shouldInterceptRequest(view, forcedUrlStr)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            if (request.url.toString() == "sampleapp://close") {
                onClose()
                return true
            }

            Logger.debug("Webview Open Url: ${request.url}")

            request.requestHeaders?.let { map ->
                for (entry in map.entries) {
                    Logger.debug("Webview Header: ${entry.key}")
                }
            }

            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle, so it intercepts back only while the
        // fragment is active. The positive button dismisses the dialog and stays on the page,
        // while the neutral button leaves the screen.
        requireActivity().onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // If the fragment is detached, the back press is still consumed but no dialog is
                // shown.
                val context = context ?: return
                MaterialAlertDialogBuilder(context)
                    .setTitle(R.string.activity_feed_warning_back_title)
                    .setPositiveButton(R.string.activity_feed_warning_back_positive) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setNeutralButton(R.string.activity_feed_warning_back_neutral) { _, _ ->
                        findNavController().navigateUp()
                    }
                    .show()
            }
        })
    }

    /**
     * Holds at most one pending file request from the page. A new request replaces the stored one.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Registered in a property initializer, so registration happens during construction, before
     * the fragment is created, as the Activity Result API requires. GetContent returns at most one
     * Uri.
     */
    private val fileChooserLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            // Pass null when nothing was picked so the pending file input is released.
            filePathCallback?.onReceiveValue(uri?.let { arrayOf(it) })
            // Cleared after answering, so a callback is never given a result twice.
            filePathCallback = null
        }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentWebAppBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.viewModel?.messageData?.value = "Preview your ad"
        setupToolbar()
        // Raised before the page starts loading, so the progress bar also covers the header and
        // cookie setup below.
        viewModel.loadingStatus.setStatus("web_app", LoadingFlagStatus(true), LoadingUIElement.PROGRESS_BAR)
        binding.webView.run {
            // An unparsable URL makes uri null, and then the whole WebView setup and load is
            // skipped.
            val uri = try {
                URI(args.url)
            } catch (e: Exception) {
                null
            }
            if (uri != null) {
                // The map returned for this URL is changed in place below, and the same map is
                // later passed to loadUrl.
                val headers = BrandConfig.getInstance().getHeaders(args.url)
                // The auth headers and cookie copying run only when an "api_token" is stored.
                // Without one, the page loads with the brand headers alone.
                BaseApplication.sharedPrefsValue.getString("api_token", null)?.let { apiToken ->
                    val hgSessionCookies = CookieManager.getInstance().getCookie(args.url)
                    Logger.debug("Existing CookieManager cookies for url ${args.url}: ${hgSessionCookies?.split("; ")?.map { it.substringBefore('=') }}")

                    // Keep only the cookies that come before the ci_session cookie
                    var cookies =
                        CookieManager.getInstance().getCookie(BaseApplication.baseMraUrlValue).orEmpty().split("; ")
                            .takeWhile { !it.contains("ci_session") }.joinToString("; ")
                    Logger.debug("Existing session cookies for url ${BaseApplication.baseMraUrlValue}: ${cookies.split("; ").map { it.substringBefore('=') }}")

                    // Add API cookies from latest session
                    val apiCookies =
                        BaseHttpService.create().getCookieHeader(uri)
                    Logger.debug("Existing BaseHttpService cookies for url ${args.url}: ${apiCookies?.second?.split("; ")?.map { it.substringBefore('=') }}")
                    apiCookies?.let { headers[it.first] = it.second }

                    // Add API key to header.
                    headers["Api-key"] = apiToken
                    headers["Authorization"] = "Bearer $apiToken"

                    // Build the cookie, then convert it to String.
                    val authCookie = okhttp3.Cookie.Builder().domain(uri.host)
                        .expiresAt(System.currentTimeMillis() + 86400000)
                        .name("Authorization")
                        .path("/")
                        .value("Bearer $apiToken")
                        .build()
                    // setCookie takes one cookie per call, so each kept cookie from the base URL
                    // is copied to the target host one by one. The Authorization cookie is set
                    // after them so later requests to that host carry the token.
                    cookies.split("; ").filter { it.isNotEmpty() }.forEach { CookieManager.getInstance().setCookie(uri.host, it) }
                    CookieManager.getInstance().setCookie(
                        uri.host,
                        authCookie.toString()
                    )
                    Logger.debug("After add cookies for url ${uri.host}: ${CookieManager.getInstance().getCookie(uri.host)?.split("; ")?.map { it.substringBefore('=') }}")
                }

                webViewClient = WebAppViewClient(
                    viewModel,
                    onClose = { findNavController().navigateUp() }
                )
                Logger.debug("Webview accept/send cookies?: ${CookieManager.getInstance().acceptCookie()}")
                CookieManager.getInstance().getCookie(args.url)?.let {
                    Logger.debug("Webview initial cookie: ${it.split("; ").map { cookie -> cookie.substringBefore('=') }}")
                }



                webChromeClient = object : WebChromeClient() {
                    private var customView: View? = null
                    override fun onCloseWindow(window: WebView?) {
                        super.onCloseWindow(window)
                        // Hides the card container once it has no child views left.
                        binding.cardView.removeView(customView)
                        if (binding.cardView.childCount == 0) {
                            binding.cardView.visibility = View.GONE
                        }
                    }

                    // Popups are only requested because multiple windows are enabled below. The
                    // WebView's Message is passed as a navigation argument to the bottom sheet,
                    // and returning true marks the request as handled. A null message returns
                    // false, and no window is created.
                    override fun onCreateWindow(
                        view: WebView?,
                        isDialog: Boolean,
                        isUserGesture: Boolean,
                        resultMsg: Message?
                    ): Boolean {
                        return resultMsg?.let { msg ->
                            findNavController().navigate(
                                WebAppFragmentDirections.actionWebAppFragmentToWebBottomSheetFragment(msg)
                            )
                            return@let true
                        } ?: false
                    }

                    override fun onShowFileChooser(
                        webView: WebView?,
                        filePathCallback: ValueCallback<Array<Uri>>,
                        fileChooserParams: FileChooserParams?
                    ): Boolean {
                        this@WebAppFragment.filePathCallback = filePathCallback
                        fileChooserLauncher.launch("image/*")
                        return true
                    }
                }

                // Forced dark is applied only when the system is in night mode and the WebView
                // supports the feature.
                if ((context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
                        // Where supported, prefer the page's own dark theme over user-agent darkening.
                        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                            WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING)
                        }
                    }
                }

                // These settings are applied before loadUrl so they already hold for the first
                // page. setSupportMultipleWindows(true) is what lets onCreateWindow receive popup
                // requests.
                this.settings.javaScriptEnabled = true
                this.settings.domStorageEnabled = true
                this.settings.allowFileAccess = true
                this.settings.allowContentAccess = true
                this.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                this.settings.setSupportMultipleWindows(true)
                this.setBackgroundColor(android.graphics.Color.TRANSPARENT)

                Logger.debug("Webview Open Url: ${args.url}")
                // Reached only with a parsed URI, after the clients are installed, so the first
                // load already reports its start and finish to the view model.
                loadUrl(args.url, headers)
            }
        }

        // A refresh reloads the current page and marks loading with the swipe indicator.
        // onPageFinished clears the same "web_app" flag.
        binding.swipeRefresh.setOnRefreshListener {
            binding.webView.reload()
            viewModel.loadingStatus.setStatus("web_app", LoadingFlagStatus(true), LoadingUIElement.SWIPE_REFRESH)
        }
        return binding.root
    }
}
