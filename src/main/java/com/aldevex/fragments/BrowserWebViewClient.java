package com.aldevex.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.aldevex.R;
import com.aldevex.activities.ListingDetailsActionActivity;
import com.aldevex.http.HttpUtilsKt;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.security.util.MlsAuthenticationUtil;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.NetworkUtils;
import com.aldevex.util.PhoneUtils;

import java.net.URL;
import java.net.URLConnection;

import logging.Logger;

public class BrowserWebViewClient extends WebViewClient {

    /**
     * Host fragment that supplies the activity for intents and dialogs, the config flags, the
     * error display and the login prompt.
     */
    private final WebFragment fragment;

    public BrowserWebViewClient(WebFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Skipped once the fragment is no longer attached to an activity, since getActivity() then
     * returns null.
     */
    private void openMailto(String email) {
        if (fragment.getActivity()!=null) {
            EmailValidator.sendEmail(fragment.getActivity(), email);
        }
    }

    /**
     * With smsAvailable true the user chooses between calling and texting; otherwise the number is
     * dialed directly. A null activity or an empty number does nothing.
     */
    private void dialPhone(String phone, boolean smsAvailable) {
        if (fragment.getActivity()!=null && !TextUtils.isEmpty(phone)) {
            if(smsAvailable) {
                PhoneUtils.showCallOrTextDialog(fragment.getActivity(), phone, null);
            } else {
                PhoneUtils.dial(fragment.getActivity(), phone);
            }
        }
    }

    private void sendSms(String smsNumber) {
        if (fragment.getActivity()!=null && !TextUtils.isEmpty(smsNumber)) {
            PhoneUtils.sendSms(fragment.getActivity(), smsNumber);
        }
    }

    /**
     * True when the session check reports expiry or when either stored credential is null.
     */
    private boolean needsAuthentication(String username, String password) {
        return MlsAuthenticationUtil.isSessionExpired(4L) ||  username==null || password==null;
    }

    private void handleLoadError(WebView view, String description, Uri uri) {
        Logger.error(new Throwable("WebView error: " + description));
        String errorMessage = null;
        if ("net::ERR_INTERNET_DISCONNECTED".equalsIgnoreCase(description)) {
            errorMessage = view.getContext().getString(R.string.no_internet_connection);
        } else if (!"net::ERR_CACHE_MISS".equalsIgnoreCase(description)) {
            String errorDomain = "unknown web site";
            if (uri!=null) {
                errorDomain = uri.getHost();
            }
            errorMessage = String.format(view.getContext().getString(R.string.web_site_connect_error), errorDomain);
        }
        if (errorMessage!=null) {
            // The failed page is replaced with a blank one only when a message is about to be
            // shown.
            view.loadUrl("about:blank");
            NetworkUtils.showMessage(view.getContext(), errorMessage);
        }
    }

    public Uri upgradeToHttps(Uri uri) {
        if (uri.getScheme().equalsIgnoreCase("http")) {
            uri = Uri.parse(uri.toString().replace("http://", "https://"));
            Logger.warn("Non-secure url, replacing http with https: %s", uri.toString());
        }

        return uri;
    }

    /**
     * Branches are tested in order, so a YouTube link matches before the PDF rule, and so on. For
     * opaque URIs such as "tel:123" the scheme-specific part is just "123", and that is what the
     * sms, mailto and tel branches pass on.
     */
    public boolean handleUrl(WebView view, Uri uri) {
        if (uri != null) {
            Logger.debug("Loading: %s", uri.toString());
            upgradeToHttps(uri);
            String protocol = uri.getScheme();
            String domainUrl = uri.getEncodedSchemeSpecificPart();

            // YouTube links leave the WebView and go to whichever app handles ACTION_VIEW for the
            // https form.
            if (domainUrl != null && (domainUrl.contains("youtube.com") || domainUrl.contains("youtu.be"))) {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, upgradeToHttps(uri)));
                return true;
            } else if(domainUrl != null && (protocol.startsWith("http")) && domainUrl.endsWith(".pdf")) {
                Action action = new Action("pdf-view", upgradeToHttps(uri).toString());
                WidgetActionEvent event = new WidgetActionEvent(action);
                Intent ladIntent = new Intent(this.fragment.getActivity(), ListingDetailsActionActivity.class);
                ladIntent.putExtra("widgetAction", event);
                fragment.startActivity(ladIntent);
                return true;
            } else if (domainUrl != null && domainUrl.equals("https://www.bookashowing.com/?sua=Y")) {
                fragment.showErrorMessage("The main BAS site is currently unavailable", true);
                return true;
            } else if (domainUrl != null && (protocol.equals("launch"))) {
                String[] parts = domainUrl.split(":");
                String scheme = parts[0];
                if (scheme.equals("tel") || scheme.equals("telprompt")) {
                    // An optional query part tells whether texting is offered along with calling
                    String smsAvailable = null;
                    // Trace for "launch:tel:555?smsAvailable=true": domainUrl is
                    // "tel:555?smsAvailable=true". The query "?smsAvailable=true" is cut off,
                    // which sets msgAvail to true. Then "555", the text after the first ':', is
                    // dialed with the call-or-text choice.
                    boolean useSmsAvailable = domainUrl.indexOf('?') > -1;
                    if (useSmsAvailable) {
                        smsAvailable = domainUrl.substring(domainUrl.indexOf('?'));
                        domainUrl = domainUrl.substring(0, domainUrl.indexOf('?'));
                    }
                    boolean msgAvail = false;
                    if (!TextUtils.isEmpty(smsAvailable)) {
                        msgAvail = smsAvailable.contains("smsAvailable=true");
                    }
                    dialPhone(domainUrl.substring(domainUrl.indexOf(':') + 1),msgAvail);
                    return true;
                }
            } else if ("sms".equals(protocol)) {
                sendSms(domainUrl);
                return true;
            } else if ("mailto".equals(protocol)) {
                openMailto(domainUrl);
                return true;
            } else if ("tel".equals(protocol)) {
                dialPhone(domainUrl,false);
                return true;
            } else if (protocol.startsWith("http")) {
                // An http page is reloaded through the fragment at its https address; returning
                // true cancels the original http load.
                if (protocol.equalsIgnoreCase("http")) { {
                    fragment.loadUrl(upgradeToHttps(uri).toString());
                    return true;
                }
                } else if (fragment.config.getBoolean("mraOpenAgentSiteInBrowser")) {
                    // Open links in the external browser
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(upgradeToHttps(uri));
                    fragment.startActivity(browserIntent);
                    return true;
                }
            }
        }


        // False lets the WebView load the URL normally, and this also covers a null URI.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Older API levels call this String overload, which shares handleUrl with the request-based
     * overload below.
     */
    @Deprecated
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        return handleUrl(view, uri);
    }

    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older callback reports failures for any resource, unlike the overload below, which
        // filters to the main frame.
        Uri uri = Uri.parse(failingUrl);
        handleLoadError(view, description, uri);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures reach handleLoadError, so a broken image or iframe does not
        // blank the page.
        if (request.isForMainFrame()) {
            handleLoadError(view, error.getDescription().toString(), request.getUrl());
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // The first branch runs when a credential is missing or the session has expired. The
        // second runs when stored credentials exist; it clears them and the Mls password before
        // prompting again.
        String username = MlsAuthenticationUtil.getUsername();
        if (needsAuthentication(username, MlsAuthenticationUtil.getMlsPassword())) {
            fragment.promptAuthentication(fragment);
        } else if (username != null) {
            // Stored credentials were not accepted, so drop them before asking again
            MlsAuthenticationUtil.clearCredentials();
            MlsAuthenticationUtil.setMlsPassword(null);
            fragment.promptAuthentication(fragment);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Fetch plain http resources over https instead
        String url = request.getUrl().toString();
        if(url.startsWith("http://")) {
            try {
                url = url.replace("http://", "https://");
                // The connection is wrapped for Firebase Performance monitoring and given the
                // verifier from HttpUtilsKt before it is read.
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url)
                        .openConnection());
                HttpUtilsKt.applyHostnameVerifier(connection);
                return new WebResourceResponse(connection.getContentType(),
                        connection.getContentEncoding(),
                        connection.getInputStream());
            } catch(Exception e) {

            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Fetch plain http resources over https instead
        if(url.startsWith("http://")) {
            try {
                url = url.replace("http://", "https://");
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url)
                        .openConnection());
                HttpUtilsKt.applyHostnameVerifier(connection);
                return new WebResourceResponse(connection.getContentType(),
                        connection.getContentEncoding(),
                        connection.getInputStream());
            } catch(Exception e) {

            }
        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }
}
