/*
 * Inflates the sheet and wires its WebView to report page loads into the SwipeRefreshViewModel's
 * loadingStatus under the key web_app. It then completes the window handshake: it puts its WebView
 * into the transport carried by the message argument and sends the message back. All WebView setup
 * happens before sendToTarget, because once the message arrives the opening WebView loads the new
 * window's page into this WebView.
 */
package com.aldevex.activityfeed.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import app.databinding.WebAppBottomSheetBinding
import com.aldevex.R
import com.aldevex.activityfeed.vm.SwipeRefreshViewModel
import com.aldevex.util.ktx.viewModels
import com.aldevex.util.loading.LoadingUIElement
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import state.LoadingFlagStatus

/**
 * Shows in a bottom sheet a window that the web application opens (WebAppFragment's
 * onCreateWindow): the sheet's WebView is handed to the opener through the window message in the
 * "message" argument. The close button, window.close() or the "sampleapp://close" link dismiss it.
 */
class WebBottomSheetFragment : BottomSheetDialogFragment() {
    private lateinit var binding: WebAppBottomSheetBinding
    private val viewModel: SwipeRefreshViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WebAppBottomSheetBinding.inflate(inflater, container, false)
        // The lifecycle owner lets the binding's LiveData expressions, such as those bound to the
        // view model, update the views.
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)
        binding.toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24)
        binding.toolbar.setNavigationOnClickListener { dismiss() }

        binding.webView.run {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClientCompat() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Each page start sets the web_app entry to loading with the progress bar as
                    // indicator. onPageFinished then changes only the flag and keeps the element
                    // chosen here.
                    viewModel.loadingStatus.setStatus("web_app", LoadingFlagStatus(true), LoadingUIElement.PROGRESS_BAR)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    viewModel.loadingStatus.updateStatus("web_app", LoadingFlagStatus(false))
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    if (request.url.toString() == "sampleapp://close") {
                        dismiss()
                        return true
                    }
                    return false
                }
            }
            webChromeClient = object : WebChromeClient() {
                // This runs when the page calls window.close(), and dismissing removes the sheet
                // along with its WebView.
                override fun onCloseWindow(window: WebView?) {
                    super.onCloseWindow(window)
                    dismiss()
                }
            }
        }

        // getParcelable(String) is deprecated in newer Android releases but still returns the
        // value, and the suppression only silences that warning.
        @Suppress("DEPRECATION")
        val message = arguments?.getParcelable<Message>("message")
        (message?.obj as? WebView.WebViewTransport)?.let { transport ->
            transport.webView = binding.webView
            // Without a transport (no argument, or an obj of another type) nothing is sent back
            // and the sheet's WebView stays blank.
            message.sendToTarget()
        }
        return binding.root
    }
}
