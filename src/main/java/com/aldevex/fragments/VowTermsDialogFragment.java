/*
 * Shows the VOW terms page in a web view with accept and decline buttons and reports the user's
 * choice to a VowTermsListener. newInstance sets the listener directly on the instance rather than
 * in the arguments, and retaining the instance keeps it across configuration changes. The terms
 * URL comes from brand config, and the inner chrome client shows a progress bar while the page
 * loads. A contact line below shows a phone number taken from shared prefs, office branding or
 * brand config, in that order of preference. Cancelling the dialog calls onCancelled.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.brand.BrandConfig;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.util.MlsSwitcher;

import java.util.Locale;

public class VowTermsDialogFragment extends BaseDialogFragment {

    /**
     * Accept and decline come from the two buttons; onCancelled comes from onCancel.
     */
    public interface VowTermsListener {
        void onAccept();
        void onDecline();
        void onCancelled();
    }

    /**
     * An inner class, so it can reach the fragment's progressBar.
     */
    public class VowWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Visible only strictly between 0 and 100; at 0 or 100 the bar is invisible but still
            // takes up its space.
            if (newProgress > 0 && newProgress < 100)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public static final String TAG = VowTermsDialogFragment.class.getSimpleName();
    protected View rootView;
    protected ProgressBar progressBar;
    protected VowTermsListener listener;

    public static VowTermsDialogFragment newInstance(VowTermsListener listener) {
        VowTermsDialogFragment fragment = new VowTermsDialogFragment();
        // The arguments stay empty; the listener is not stored in them.
        Bundle args = new Bundle();

        fragment.setArguments(args);
        fragment.setListener(listener);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setListener(VowTermsListener listener) {
        this.listener = listener;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vow_terms_of_use, container, false);

        if (rootView != null) {
            progressBar = rootView.findViewById(R.id.progress_bar);
            WebView webView = rootView.findViewById(R.id.web_view);
            // With a WebViewClient set, links in the terms load inside this WebView rather than in
            // an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new VowWebChromeClient());
            String vowTermsUrl = BrandConfig.getInstance().getString("mraVowTermsUrl");
            // When no terms URL is configured, nothing is loaded and the web view stays blank.
            if (vowTermsUrl != null) {
                webView.loadUrl(vowTermsUrl);
            }

            View view = rootView.findViewById(R.id.btn_accept);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, the button does nothing and the dialog stays open.
                        if (listener != null) {
                            listener.onAccept();
                            dismissDialog();
                        }
                    }
                });
            }

            view = rootView.findViewById(R.id.btn_decline);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDecline();
                            dismissDialog();
                        }
                    }
                });
            }

            TextView questionsCallTextView = rootView.findViewById(R.id.questions_call_text);
            if (questionsCallTextView != null) {
                BrandConfig config = BrandConfig.getInstance();
                // The agency number is the default. A saved agentPhoneNumber in shared prefs wins,
                // and otherwise the current office phone is used when office branding is enabled.
                String phoneNumber = config.getString("AgencyPhoneNumber");
                String sharedPhoneNumber = BaseApplication.getSharedPrefs().getString("agentPhoneNumber", null);
                if (sharedPhoneNumber != null) {
                    phoneNumber = sharedPhoneNumber;
                } else if (config.getBoolean("mraOfficeBrandingEnabled")) {
                    phoneNumber = MlsSwitcher.getInstance().getCurrentOfficePhone();
                }
                // The chosen number is inserted into the localized template using the default
                // locale.
                questionsCallTextView.setText(String.format(Locale.getDefault(), getResources().getString(R.string.questions_call_number), phoneNumber));
            }
        }

        return rootView;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getAlertDialogId() {
        return -9999;
    }

    @Override
    public int getDialogId() {
        return -9999;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.vow_agreement_title;
    }

    /**
     * Cancelling tells the listener after the base handling has run, provided a listener is set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled();
        }
    }

}
