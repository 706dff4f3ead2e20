/*
 * Collects an email and password in a dialog, checks locally that both are filled, and logs in on
 * a background thread, then reports the outcome to a LoginListener. createContentView finds the
 * widgets and wires the forgot-password and login buttons. It also applies argument flags that
 * hide the forgot-password button, pre-fill the username, show an earlier error and show the
 * title. A login click runs validateCredentials, then performLogin starts a LoginTask. Its
 * onPreExecute puts the login button into a loading state, and its onPostExecute clears that state
 * and either shows an alert or calls the listener. The listener field is read at callback time, so
 * setListener can be called before or after the view exists.
 */
package com.aldevex.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.brand.BrandConfig;

import com.aldevex.R;
import com.aldevex.activities.ListingDetailsActionActivity;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.security.SecurityManager;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.ClickableTextSpan;
import com.aldevex.widgets.ProgressButton;

import java.io.IOException;

public class LoginFragment extends BaseDialogFragment {

    /**
     * Returned by getScreenName as this dialog's screen name.
     */
    public static final String N = LoginFragment.class.getSimpleName();

    // widgets
    private TextView errorText;
    protected TextView usernameField;
    protected TextView passwordField;
    private ProgressButton loginButton;

    protected LoginListener listener;

    /**
     * Outcome of a LoginTask, chosen in doInBackground and switched on in onPostExecute.
     */
    private enum LoginState{
        BAD_CREDENTIALS,
        NO_CHAT,
        SUCCESS
    }

    protected ProgressButton getLoginButton() {
        return loginButton;
    }

    public interface LoginListener{
        void onForgotPassword();
        void onSuccess();
        void onNoChat(OnBoardingAction onBoardingAction);
    }

    /**
     * Each call builds a new LoginTask, because an AsyncTask can only be executed once. The two
     * values arrive in doInBackground as params[0] and params[1].
     */
    protected void performLogin(CharSequence username, CharSequence password){
        new LoginTask().execute(username, password);
    }

    /**
     * Called with true once the view is created, and with false in onPreExecute when a login
     * starts.
     */
    public void showUsernameKeyboard(boolean visible){
        ViewUtils.setKeyboardVisibleDelayed(getActivity(), this.usernameField, visible, 0);
    }

    public void setListener(LoginListener listener)
    {
        this.listener = listener;
    }

    /**
     * Called from createContentView with the "username" argument, which may be null. Focus then
     * moves to the password field so the password can be typed next.
     */
    public void setUsername(String username){
        if (usernameField != null){
            usernameField.setText(username);
        }
        
        if (passwordField != null) {
            passwordField.requestFocus();
        }
    }

    /**
     * Validate the username and password fields and mark errors if needed.
     * @return True if the data entered seems okay (both fields have text).
     */
    protected boolean validateCredentials(){
        // go ahead and validate, let's see what's what!
        if(usernameField == null || passwordField == null){
            return false;
        }

        // These flags are true when a field is empty. For example, an empty email with a typed
        // password gives username true and password false, which takes the "ENTER AN EMAIL"
        // branch.
        boolean username = TextUtils.isEmpty(usernameField.getText());
        boolean password = TextUtils.isEmpty(passwordField.getText());

        if(!username && !password){
            return true;
        }

        if(username && password){
            // The watcher and message are attached only to the fields that are empty, so the error
            // points at what still has to be filled in.
            ViewUtils.attachWatcher(ViewUtils.ErrorType.Generic, errorText, usernameField, passwordField);
            ViewUtils.setTextOrHide("ENTER AN EMAIL AND PASSWORD", errorText, usernameField, passwordField);
        }else if (username){
            ViewUtils.attachWatcher(ViewUtils.ErrorType.Generic, errorText, usernameField);
            ViewUtils.setTextOrHide("ENTER AN EMAIL", errorText, usernameField);
        }else{
            ViewUtils.attachWatcher(ViewUtils.ErrorType.Generic, errorText, passwordField);
            ViewUtils.setTextOrHide("ENTER A PASSWORD", errorText, passwordField);
        }

        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.fragment_login, container, false);

        if (v != null){
            // widgets
            errorText = v.findViewById(R.id.error_text);
            usernameField = v.findViewById(R.id.username_field);
            passwordField = v.findViewById(R.id.password_field);

            View forgotPasswordButton = v.findViewById(R.id.forgot_password_button);
            if (forgotPasswordButton != null){
                // The forgot-password button is either hidden or given a click listener, never
                // both. While it is hidden, onForgotPassword cannot be triggered from this view.
                if(getArguments() != null && getArguments().getBoolean("extra_hideForgotPassword")){
                    forgotPasswordButton.setVisibility(View.GONE);
                }else{
                    forgotPasswordButton.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            // Reads the field at click time, so a listener set after
                            // createContentView is still used.
                            LoginListener listener = LoginFragment.this.listener;
                            if (listener != null){
                                listener.onForgotPassword();
                            }
                        }
                    });
                }

            }


            // initiate login ...
            this.loginButton = v.findViewById(R.id.login_button);
            if (loginButton != null ){
                this.loginButton.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // A login only starts when both fields have text. Otherwise
                        // validateCredentials has already shown the error.
                        if(LoginFragment.this.validateCredentials()){
                            if (LoginFragment.this.usernameField != null) {
                                CharSequence username = LoginFragment.this.usernameField.getText();
                                CharSequence password = LoginFragment.this.passwordField.getText();
                                LoginFragment.this.performLogin(username, password);
                            }
                        }
                    }

                });
            }

            // Pre-filling runs after the fields are found, because setUsername skips any field
            // that is still null.
            if (getArguments() != null){
                setUsername(getArguments().getString("username"));

                // When this flag is set, the error text is already visible before any login
                // attempt is made from this dialog.
                if (getArguments().getBoolean("extra_showErrorMessage")){
                    ViewUtils.setTextOrHide("Email and/or password not correct", errorText);
                }
            }

            TextView title = v.findViewById(R.id.fragment_title);
            // The title is shown only when "extra_showTitle" is present and true. Missing
            // arguments or a missing key both hide it.
            if(getArguments() != null && getArguments().containsKey("extra_showTitle")) {
                if(getArguments().getBoolean("extra_showTitle")) {
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }
            } else {
                title.setVisibility(View.GONE);
            }

            // add a "terms and conditions" text with a link if we have a url
            TextView termsAndConditions = v.findViewById(R.id.terms_conditions_text_and_link);
            // When the brand config has no "mraTermsOfUseUrl", the terms text is hidden.
            String url = BrandConfig.getInstance().getString("mraTermsOfUseUrl");
            String name = BrandConfig.getInstance().getBrandName();
            if(termsAndConditions != null) {
                if (url != null) {
                    // The formatted string receives the brand name and the URL. Tapping a link
                    // span opens ListingDetailsActionActivity with a WidgetActionEvent built from
                    // the span's id.
                    termsAndConditions.setText(ViewUtils.fromHtmlWithLinks(
                            getString(R.string.mls_login_terms_and_link_text, name, url),
                            new ClickableTextSpan.OnSpanClickListener() {
                                @Override
                                public void onSpanClick(String id) {
                                    Intent intent = new Intent(getActivity(), ListingDetailsActionActivity.class);
                                    intent.putExtra("widgetAction", new WidgetActionEvent(new Action(id)));
                                    startActivity(intent);
                                }
                            }));
                    // LinkMovementMethod is needed for the clickable spans to receive taps.
                    termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    termsAndConditions.setVisibility(View.GONE);
                }
            }
        }

        return v;
    }

    @Override
    public String getScreenName() {
        return N;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the keyboard on the username field as soon as the view exists.
        showUsernameKeyboard(true);
    }

    /**
     * Attempts a login request on a background thread, checks
     * the result, and notifies us on the UI
     */
    class LoginTask extends AsyncTask<CharSequence, Void, LoginState>{

        private ProgressButton button;
        private Exception exception;
        private OnBoardingAction onBoardingAction;

        public LoginTask(){
            // Captured at construction, so the task updates the button that existed when the login
            // started.
            this.button = getLoginButton();
        }

        @Override
        protected LoginState doInBackground(CharSequence... params){
            // Starts as BAD_CREDENTIALS and becomes SUCCESS only if login returns without
            // throwing. The username is trimmed, but the password is passed exactly as typed.
            LoginState state = LoginState.BAD_CREDENTIALS;
            try {
                String username = params[0].toString().trim();
                String password = params[1].toString();
                SecurityManager.getInstance().login(username, password);
                state = LoginState.SUCCESS;
            }catch (IOException | AldeVexException e){
                // Kept for onPostExecute, which shows its message in the alert.
                exception = e;
            }

            return state;
        }

        @Override
        public void onPostExecute(LoginState state){

            // The loading state is cleared before the cancel check, so the button leaves its
            // loading state whatever the outcome.
            if (button != null){
                button.setIsLoading(false);
            }

            if (!isCancelled())
            {
                switch(state){
                    case BAD_CREDENTIALS:
                        // When an IOException or AldeVexException was stored, its message is
                        // shown. The fixed text is used when no such exception was caught.
                        String message = (exception instanceof AldeVexException || exception instanceof IOException) ?
                                exception.getMessage() : "The email and password didn't match an account. Please try again.";
                        showAlertDialog("Oh no!", message, false);
                        break;

                    case NO_CHAT:
                        // Like SUCCESS, this case reads the listener field at this point and does
                        // nothing when none is set.
                        LoginListener listener = LoginFragment.this.listener;
                        if (listener != null){
                            listener.onNoChat(this.onBoardingAction);
                        }
                        break;

                    case SUCCESS:
                        listener = LoginFragment.this.listener;
                        if (listener != null){
                            listener.onSuccess();
                        }
                        break;

                }
            }

        }

        @Override
        public void onPreExecute(){
            // Runs on the UI thread before doInBackground. It shows the checking text on the
            // button and hides the keyboard before the request starts.
            this.button.setLoadingState(true, getString(R.string.checking_your_credentials));
            showUsernameKeyboard(false);
        }

    }
}
