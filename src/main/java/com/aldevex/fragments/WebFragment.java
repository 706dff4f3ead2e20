/*
 * Hosts a WebView inside a layout chosen by argument and loads a URL from the arguments,
 * optionally behind an authentication check. onCreate must run first because setupWebView and
 * loadUrl read the brand config it stores. When authentication is required and the session has
 * expired, loadUrl shows the authentication prompt instead; onSucceeded then loads the stored url,
 * onFailed prompts again, and onCancelled finishes the activity. WebChromeHandler drives the
 * progress bar, reports the page title and URL to PageInfoListener when a load completes, and
 * opens pop-up windows and JavaScript alerts.
 */
package com.aldevex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.security.util.MlsAuthenticationUtil;

import app.brand.BrandConfig;
import logging.Logger;

public class WebFragment extends BaseFragment<Parcelable> {

    public static final String TAG = WebFragment.class.getSimpleName();

    /**
     * 0 means "not given"; createContentView then uses fragment_web_base.
     */
    int layoutId = 0;
    WebView webView;
    BrandConfig config;
    SharedPreferences prefs;
    View rootView;
    ProgressBar progressBar;
    String url;
    String title;
    String userAgent;
    PageInfoListener listener;
    int menuId = 0;
    /**
     * When set, the history is cleared once the next page reaches 100% progress, and the flag is
     * reset so this happens only once.
     */
    boolean clearHistoryPending = false;
    boolean authenticationRequired;

    public interface PageInfoListener {
        void onPageInfo(String pageTitle, String url);
    }

    public static WebFragment newInstance(String url) {
        return newInstanceWithAuthentication(url, R.string.web_page, TAG, false);
    }

    /**
     * Only url, layoutId and authenticationRequired go into the argument bundle; title and menuId
     * are assigned straight to the new instance's fields.
     */
    public static WebFragment newInstanceWithLayout(String url, int layoutId, int menuId, String title, boolean authenticationRequired) {
        WebFragment webFragment = new WebFragment();

        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        bundle.putInt("layoutId", layoutId);
        bundle.putBoolean("authenticationRequired", authenticationRequired);
        webFragment.setArguments(bundle);
        webFragment.title = title;
        webFragment.menuId = menuId;
        return webFragment;
    }

    public static WebFragment newInstanceWithTitle(String url, int menuId, String title) {
        return newInstanceWithLayout(url, R.layout.fragment_web_base, menuId, title, false);
    }

    public static WebFragment newInstanceWithAuthentication(String url, int menuId, String title, boolean authenticationRequired) {
        return newInstanceWithLayout(url, R.layout.fragment_web_base, menuId, title, authenticationRequired);
    }

    public static WebFragment newAuthInstance(String url, boolean authenticationRequired) {
        return newInstanceWithAuthentication(url, R.string.web_page, TAG, authenticationRequired);
    }

    /**
     * Throws if the layout lacks web_view or progress_bar, so any custom layoutId must provide
     * both views with these ids.
     */
    private void setupWebView() {

        progressBar = rootView.findViewById(R.id.progress_bar);
        webView = rootView.findViewById(R.id.web_view);

        if (webView == null || progressBar == null) {
            throw new IllegalStateException("The layout must contain a WebView with android:id=web_view and a ProgressBar with an android:id=progress_bar.");
        }

        // Third-party cookies are accepted only when the brand enables chat.
        if (config.getBoolean("mraEnableChat")) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (progressBar != null && webView != null) {
            setupWebViewClient();
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebChromeClient(new WebChromeHandler());
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);
            // "Chrome" is the user agent unless setUserAgent supplied a non-empty value before the
            // view was created.
            webView.getSettings().setUserAgentString("Chrome");
            if (!TextUtils.isEmpty(userAgent)) {
                webView.getSettings().setUserAgentString(userAgent);
            }
        }
    }

    public void loadUrl(String url) {
        Logger.log("Loading: " + url);
        // re-authenticate first when the protected page's session is no longer valid
        if (authenticationRequired && MlsAuthenticationUtil.isSessionExpired(168L)) {
            promptAuthentication(this);
            return;
        }
        // Brand-specific headers for this URL are sent along with the request.
        webView.loadUrl(url, config.getHeaders(url));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // Arguments are read only while url is still null, so a url already held by the instance
        // is not overwritten.
        if (bundle != null && url == null) {
            url = bundle.getString("webUrl");
            layoutId = bundle.getInt("layoutId");
            authenticationRequired = bundle.getBoolean("authenticationRequired", false);
        }

        if (layoutId == 0) {
            layoutId = R.layout.fragment_web_base;
        }

        rootView = inflater.inflate(layoutId, container, false);
        if(rootView != null) {
            setupWebView();
        }

        // After recreation the WebView's saved history and page are restored instead of reloading
        // url.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            if (url != null) {
                loadUrl(url);
            }
        }

        return rootView;
    }

    class WebChromeHandler extends WebChromeClient {
        private String resolveTitle(String url, String title) {
            // Any URL containing "matrix." followed later by ".com" is titled "Matrix", whatever
            // title the page reports.
            if(url != null && url.matches("(.*matrix\\..*\\.com.*)")) {
                return "Matrix";
            }
            return title;
        }

        private boolean isUsableTitle(String title) {
            // Null, "about:blank" and titles matching either host pattern count as unusable, and
            // onProgressChanged replaces them with "Web Page".
            return !(title == null || title.equals("about:blank") || title.matches("(.*\\.vendor-one\\.example.*)|(.*\\.vendor-two\\.example.*)"));
        }

        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(getContext());
            newWebView.getSettings().setSupportMultipleWindows(true);
            newWebView.setWebChromeClient(new WebChromeHandler());
            newWebView.getSettings().setLoadWithOverviewMode(true);
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setDomStorageEnabled(true);
            newWebView.getSettings().setBuiltInZoomControls(true);
            newWebView.getSettings().setDisplayZoomControls(false);
            newWebView.getSettings().setUseWideViewPort(true);
            newWebView.setLayoutParams(view.getLayoutParams());
            view.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation in the pop-up is kept in the pop-up, and plain-http links
                    // are rewritten to https first.
                    url = url.replace("http://", "https://");
                    view.loadUrl(url);
                    return true;
                }
            });
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true marks the alert as handled here; the page continues once OK is tapped
            // and confirm is called.
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.show();
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Progress 0 to 99 shows the bar; 100 hides it and reports the page once, with the
            // title cleaned by isUsableTitle and resolveTitle.
            if (newProgress >= 0 && newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    String url = view.getUrl();
                    String title = view.getTitle();
                    if (isUsableTitle(title)) {
                        title = resolveTitle(url, title);
                    } else {
                        title = "Web Page";
                    }
                    listener.onPageInfo(title, url);
                }
            }
            progressBar.setProgress(newProgress);
            if(newProgress == 100 && clearHistoryPending) {
                webView.clearHistory();
                clearHistoryPending = false;
            }
        }
    }

    public void setPageInfoListener(PageInfoListener listener) {
        this.listener = listener;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void onFailed() {
        promptAuthentication(this);
    }

    @Override
    public String getScreenName() {
        return title;
    }

    public void setupWebViewClient() {
        webView.setWebViewClient(new BrowserWebViewClient(this));
    }

    @Override
    public void onCancelled() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public int getAlertDialogId() {
        return -9999;
    }

    @Override
    public int getToolbarTitle() {
        return menuId;
    }

    @Override
    public void onSucceeded() {
        loadUrl(url);
    }

    @Override
    public boolean onBackPressed() {
        // Consumes back only when the WebView has history to go back through and its first entry
        // has a non-empty URL; otherwise returns false so the caller handles back.
        if (webView != null && webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            String firstUrl = history.getItemAtIndex(0).getUrl();
            if (!TextUtils.isEmpty(firstUrl)) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = BrandConfig.getInstance();
        prefs = BaseApplication.getSharedPrefs();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written into the same bundle that createContentView later passes to restoreState.
        webView.saveState(outState);
    }
}
