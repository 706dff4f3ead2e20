/*
 * Asks for the password of a stored MLS username and checks it against the MRA login service. A
 * button tap starts a LoginTask, which calls MraApi.login off the main thread. onPostExecute then
 * treats a non-null AgentInfo whose agent id is not "0" as success. On success it stores the
 * password, chooses fingerprint or PIN setup, notifies the AuthResult listener and dismisses the
 * dialog. On failure it clears stored credentials unless the server was unreachable, then shows an
 * error. The instance is retained, so a running task survives view recreation and is re-bound to
 * the new button.
 */
package com.aldevex.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.activities.ListingDetailsActionActivity;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.exceptions.UnauthorizedException;
import com.aldevex.apis.MraApi;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.models.AgentInfo;
import com.aldevex.security.AuthResult;
import com.aldevex.security.util.FingerprintCipherUtil;
import com.aldevex.security.util.MlsAuthenticationUtil;
import com.aldevex.util.ViewUtils;
import com.aldevex.util.KeyboardUtils;
import com.aldevex.widgets.ClickableTextSpan;
import com.aldevex.widgets.ProgressButton;

import java.io.IOException;

import app.brand.BrandConfig;
import tasks.TaskUtils;

/**
 * Login screen asking for a password.
 */
public class MlsLoginFragment extends BaseDialogFragment
{
    public static final String TAG = MlsLoginFragment.class.getSimpleName();

    /**
     * Kept on the retained fragment so a rebuilt view can find a login still in progress.
     */
    protected LoginTask loginTask;
    /**
     * Replaced on every createContentView. showError and keyboard hiding use whichever view is
     * current.
     */
    protected View rootView;
    protected AuthResult authListener;

    /**
     * setRetainInstance(true) keeps this object, and with it loginTask and authListener, across
     * configuration changes.
     */
    public static MlsLoginFragment newInstance(AuthResult listener)
    {
        MlsLoginFragment dlg = new MlsLoginFragment();
        dlg.setSoftInputAdjust(true);
        dlg.setAlertMode(true);
        dlg.setRetainInstance(true);
        dlg.setAuthListener(listener);
        return dlg;
    }

    /**
     * Returns null for a null view or one that is not a TextView. The click handler treats null
     * like an empty string.
     */
    protected String getTextValue(View v)
    {
        if (v != null && v instanceof TextView)
        {
            return ((TextView)v).getText().toString();
        }
        return null;
    }

    public void setAuthListener(AuthResult listener)
    {
        authListener = listener;
    }

    /**
     * An inner class, so it reads rootView and authListener and calls fragment methods such as
     * dismissDialog and showError directly.
     */
    @SuppressLint("StaticFieldLeak")
    class LoginTask extends AsyncTask<String, Void, AgentInfo>
    {
        /**
         * Swapped for the new button when the view is rebuilt mid-login, so the result is shown on
         * the button currently on screen.
         */
        private ProgressButton button;
        private String password;
        private String username;
        private String errorMessage;
        /**
         * Set only for IOException. It keeps stored credentials when a failure came from the
         * network rather than from the credentials.
         */
        private boolean networkError;

        public LoginTask(ProgressButton button)
        {
            this.button = button;
        }

        /**
         * params[0] is the username, trimmed before sending, and params[1] is the password, sent
         * as typed. Each caught failure records a message and falls through to return null, which
         * onPostExecute treats as not authenticated.
         */
        @Override
        protected AgentInfo doInBackground(String... params)
        {
            try
            {
                username = params[0].trim();
                password = params[1];

                MraApi mraHttpService = MraApi.getShared();
                return mraHttpService.login(username, password);
            }
            catch (UnauthorizedException uaErr)
            {
                errorMessage = "Incorrect password";
                uaErr.printStackTrace();
            }
            catch (AldeVexException err)
            {
                errorMessage = err.getMessage();
                err.printStackTrace();
            }
            catch (IOException e)
            {
                networkError = true;
                // getStringOrNull may yield null; showError then falls back to "Incorrect
                // password".
                errorMessage = getStringOrNull(R.string.network_problem);
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            if (button != null)
            {
                // Runs on the main thread before doInBackground, so the spinner appears before the
                // request starts.
                button.setLoadingState(true, "Checking credentials...");
            }
        }

        @Override
        protected void onPostExecute(AgentInfo info)
        {
            if (button != null)
            {
                button.setIsLoading(false);
            }

            // authenticated if there is agent info and its id isn't "0"
            boolean authenticated = (info != null && !"0".equals(info.getAgentID()));

            if (authenticated)
            {
                KeyboardUtils.hideKeyboard(rootView);

                // The last-login time and the password are stored before choosing a second factor,
                // so each branch below sees the new password.
                MlsAuthenticationUtil.updateLastLogin();
                MlsAuthenticationUtil.setMlsPassword(password);

                boolean fingerprintEnabled = MlsAuthenticationUtil.hasSavedFingerprint();
                boolean pinEnabled = MlsAuthenticationUtil.hasSecurityPin();

                // The order decides the branch. If fingerprint hardware is available and no
                // fingerprint is saved, fingerprint is enabled. Otherwise a missing PIN opens PIN
                // registration. Otherwise only the chain is continued. Example: fingerprint
                // already saved and no PIN goes to the PIN dialog.
                if (!fingerprintEnabled && FingerprintCipherUtil.isAvailable())
                {
                    // fingerprint is available but not yet enabled: enable it and continue
                    MlsAuthenticationUtil.enableFingerprintAuth();
                    MlsAuthenticationUtil.migrateLegacyPassword();
                }
                else if (!pinEnabled)
                {
                    // otherwise register for the PIN
                    PinEntryFragment pinFrag = PinEntryFragment.newInstance(null);
                    FragmentUtils.show(getFragmentManager(), pinFrag);
                }
                else
                {
                    // continue authentication chain
                    MlsAuthenticationUtil.updateLastLogin();
                    MlsAuthenticationUtil.migrateLegacyPassword();
                }

                // Success is reported in every branch, including while the PIN dialog is opening,
                // and this dialog closes right after.
                if (authListener != null) authListener.onSucceeded();

                dismissDialog();
            }
            else
            {
                // wipe any stored credentials, unless the server could not be reached
                if (!networkError) MlsAuthenticationUtil.clearCredentials();

                // show a message
                showError(errorMessage);
            }
        }
    }

    /**
     * Does nothing unless both the password field and the error view exist. It empties the
     * password field, shows the message (a null message becomes "Incorrect password") and watches
     * the field against the error view.
     */
    protected void showError(String message)
    {
        if (rootView != null)
        {
            TextView password = rootView.findViewById(R.id.password);
            TextView error = rootView.findViewById(R.id.error_text);
            if (error != null && password != null)
            {
                // default error text
                if (message == null) message = "Incorrect password";

                // clear text and show error
                password.setText("");
                ViewUtils.setTextOrHide(message, error);

                // attach a listener to the text field so the error is cleared when the user starts typing
                ViewUtils.attachWatcher(ViewUtils.ErrorType.Generic, error, password);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_mls_authentication, container, false);
        if (rootView != null)
        {
            // When the stored username is non-empty, the field is filled and disabled. Otherwise
            // it stays editable and empty.
            final String username = MlsAuthenticationUtil.getUsername();

            // username is prefilled and disabled
            final EditText usernameText = rootView.findViewById(R.id.username);
            if (usernameText != null && !TextUtils.isEmpty(username))
            {
                usernameText.setText(username);
                usernameText.setEnabled(false);
            }

            final EditText passwordText = rootView.findViewById(R.id.password);

            final ProgressButton loginButton = rootView.findViewById(R.id.login_button);
            if (loginButton != null)
            {
                // show progress when a login is in process
                if (TaskUtils.isRunning(loginTask, false))
                {
                    loginTask.button = loginButton;
                    loginButton.setLoadingState(true, "Checking credentials...");
                }

                loginButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String username = getTextValue(usernameText);
                        String password = getTextValue(passwordText);

                        // don't attempt login if there is no username or password
                        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
                        {
                            return;
                        }

                        // Each tap creates a new task and replaces the reference to the previous
                        // one.
                        loginTask = new LoginTask(loginButton);
                        loginTask.execute(username, password);
                    }
                });
            }

            // terms and conditions text is built from a format string with the business name and terms URL
            TextView termsText = rootView.findViewById(R.id.terms_conditions_text_and_link);
            // Same rule as elsewhere: a null terms URL hides the view, and link taps open the URL
            // as a widget action.
            String tAndCUrl = BrandConfig.getInstance().getConfigValue("mraTermsOfUseUrl");
            String businessName = BrandConfig.getInstance().getBusinessName();
            if (termsText != null)
            {
                // if there is a tcUrl then set the text and make the link clickable
                if (tAndCUrl != null)
                {
                    String termsAndLink = getString(R.string.mls_login_terms_and_link_text, businessName, tAndCUrl);
                    CharSequence styledTextAndLink = ViewUtils.fromHtmlWithLinks(termsAndLink, new ClickableTextSpan.OnSpanClickListener()
                    {
                        @Override
                        public void onSpanClick(String url)
                        {
                            // for any link, open it as a widget action
                            Intent termsIntent = new Intent(getActivity(), ListingDetailsActionActivity.class);
                            WidgetActionEvent widgetActionEvent = new WidgetActionEvent(new Action(url));
                            termsIntent.putExtra("widgetAction", widgetActionEvent);
                            startActivity(termsIntent);
                        }
                    });

                    termsText.setText(styledTextAndLink);
                    // Needed so the spans inside the TextView react to taps.
                    termsText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // if there isn't a tcUrl then hide the textview
                else
                {
                    termsText.setVisibility(View.GONE);
                }
            }
        }

        return rootView;
    }

    // BaseDialogFragment required getScreenName()
    @Override
    public String getScreenName()
    {
        return TAG;
    }

    // BaseDialogFragment required getToolbarTitle()
    @Override
    public int getToolbarTitle()
    {
        return R.string.mls_login_title;
    }

    /**
     * Back or outside-tap cancellation is reported to the listener as onCancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        if (authListener != null) authListener.onCancelled();
    }
}
