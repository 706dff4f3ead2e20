/*
 * Drives a VOW registration flow in a dialog built on AccountLoginDialogFragment.
 * createContentView picks what to show: a remembered next-step message, the login form when there
 * is no session, or an automatic login for a user who is logged in but not registered, using
 * credentials from shared preferences. A VowLoginTask that succeeds leads to onVowStateChanged.
 * That method posts a success event if the account is already registered; otherwise brand flags
 * decide whether to dismiss, ask for terms, or show next steps. RegistrationTask sends the VOW
 * request and shows either the email-sent message or an error. postVowEvent posts the
 * VowAccountEvent on the EventBus and then dismisses the dialog.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.brand.BrandConfig;

import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.events.VowAccountEvent;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.LoginService;
import com.aldevex.http.VowService;
import com.aldevex.models.Login;
import com.aldevex.models.ResponseStatus;
import com.aldevex.util.VowRestrictionUtils;
import com.aldevex.widgets.ProgressTextView;

import java.io.IOException;

import app.listings.SessionHelper;
import events.EventBus;

public class VowAccountFragment extends AccountLoginDialogFragment {

    protected final static String TAG = VowAccountFragment.class.getSimpleName();

    /**
     * The event posted when the flow ends. It is read from the arguments, and postVowEvent creates
     * one if it is missing.
     */
    private VowAccountEvent accountEvent;
    private boolean resendVisible;
    /**
     * Zero means no next step has been shown yet. After showNextStep runs, this holds the string
     * that was shown, and createContentView uses it to rebuild that screen.
     */
    private int nextStepRes = 0;

    /**
     * Set in onCreate, so startVowLogin and startRegistration must only run after onCreate.
     */
    protected SharedPreferences prefs;

    protected VowLoginTask loginTask;
    protected RegistrationTask registrationTask;

    public static VowAccountFragment newInstance(VowAccountEvent accountEvent){
        VowAccountFragment fragment = new VowAccountFragment();
        Bundle args = new Bundle();
        args.putParcelable("eventObject", accountEvent);
        fragment.setArguments(args);
        // Retaining the instance keeps nextStepRes, resendVisible and the task fields across
        // configuration changes, so a rebuilt view can restore its screen.
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    protected void readEventArgument() {
        if (getArguments() != null){
            accountEvent = (VowAccountEvent) getArguments().getParcelable("eventObject");
        }
    }

    @Override
    public void onLoginCancelled() {
        postVowEvent(false);
    }

    protected void startVowLogin() {
        // Prefers the stored "email" and falls back to "username" when the email is empty. Missing
        // values become empty strings, so an empty email with username "user1" sends "user1".
        String username = prefs.getString("email", "");
        username = TextUtils.isEmpty(username) ? prefs.getString("username", "") : username;
        String password = prefs.getString("password", "");
        String assignedMlsId = prefs.getString("token", "");
        loginTask = new VowLoginTask();
        loginTask.execute(username, password, assignedMlsId);
    }

    protected void postVowEvent(boolean success){
        if (accountEvent == null){
            // A missing event is replaced by one with null filter criteria, so a result is still
            // posted.
            accountEvent = new VowAccountEvent((FilterCriteria) null);
        }

        // The outcome is carried in the event's page: 0 on success and 1 otherwise. Every path
        // through here also dismisses the dialog.
        accountEvent.setPage((success) ? 0 : 1);
        EventBus.post(accountEvent);
        dismissDialog();
    }

    @Override
    public void onVowStateChanged(boolean isVowSharing, boolean shouldDismiss) {
        // An account that is already registered ends the flow with success. Otherwise the brand
        // flags decide what comes next.
        if(VowRestrictionUtils.isVowRegistered()) {
            // already registered
            postVowEvent(true);
        } else {
            BrandConfig config = BrandConfig.getInstance();
            // With "mraShowRegistrationFinishedAlert" set, the dialog closes here without
            // registering and without posting an event.
            if(config.getBoolean("mraShowRegistrationFinishedAlert")) {
                dismissDialog();
            } else {
                // Terms are asked for only when they are required and shouldDismiss is false.
                // VowLoginTask calls this with false, so after a login the terms dialog appears
                // whenever the flag is on.
                if (config.getBoolean("mraRequireTermsOnRegistration") && !shouldDismiss) {
                    VowTermsDialogFragment termsDialog = VowTermsDialogFragment.newInstance(new VowTermsDialogFragment.VowTermsListener() {
                        @Override
                        public void onAccept() {
                            startRegistration(true);// only allow to start registering once terms "accept" is pressed
                        }

                        @Override
                        public void onDecline() {
                            dismissDialog();
                        }

                        @Override
                        public void onCancelled() {
                            dismissDialog();
                        }
                    });

                    FragmentUtils.show(getFragmentManager(), termsDialog);
                } else {
                    // Shows next steps with the resend button visible. Registration then starts
                    // only when that button is pressed.
                    showNextSteps(true);
                }
            }
        }
    }

    protected void startRegistration(boolean setRegistrationComplete) {
        String username = prefs.getString("email", "");
        username = TextUtils.isEmpty(username) ? prefs.getString("username", "") : username;
        String password = prefs.getString("password", "");
        String assignedMlsId = prefs.getString("token", "");
        // Builds a new task on each call, because an AsyncTask runs only once. The field keeps the
        // latest task so onCancel can cancel it.
        registrationTask = new RegistrationTask(setRegistrationComplete);
        registrationTask.execute(username, password, assignedMlsId);
    }

    protected void showNextSteps(boolean showResend){
        int stringRes = R.string.vow_next_step_text;
        showNextStep(showResend, stringRes);
    }

    protected void showNextStep(boolean showResend, int stringRes) {
        // Returns before the view exists, so in that case nextStepRes and resendVisible are not
        // recorded and the screen will not be restored later.
        if (rootView == null) {
            return;
        }

        View nextStepsContainer = rootView.findViewById(R.id.vow_next_steps_container);
        if (nextStepsContainer != null) {
            nextStepsContainer.setVisibility(View.VISIBLE);
        }

        View loginContainer = rootView.findViewById(R.id.vow_login_register_container);
        if (loginContainer != null) {
            loginContainer.setVisibility(View.GONE);
        }

        View resendButton = rootView.findViewById(R.id.btn_vow_resend_email);
        if (resendButton != null) {
            resendButton.setVisibility((showResend) ? View.VISIBLE : View.GONE);
        }

        TextView nextStepText = rootView.findViewById(R.id.vow_next_step_text);
        if (nextStepText != null) {
            nextStepText.setText(stringRes);
        }

        // Remembered so that createContentView can rebuild this screen after the view is
        // recreated.
        nextStepRes = stringRes;
        resendVisible = showResend;
    }

    protected void showCheckingState(boolean visible){
        int stringRes = R.string.vow_checking_account_status;
        setLoadingState(visible, stringRes);
    }

    protected void setLoadingState(boolean visible, int stringRes){

        // Does nothing when there is no view or activity, for example when a task finishes after
        // the dialog has been detached.
        if (rootView == null || getActivity() == null){
            return;
        }

        ProgressTextView checkingAccount = rootView.findViewById(R.id.vow_request_loading);
        if ( checkingAccount != null){
            checkingAccount.setVisibility((visible) ? View.VISIBLE : View.GONE);
            checkingAccount.setText(getStringOrNull(stringRes));
        }

        // Passing false only hides the progress view and leaves both containers as they are, so
        // callers must show the next content themselves.
        if (visible){
            View nextStepsContainer = rootView.findViewById(R.id.vow_next_steps_container);
            if (nextStepsContainer != null) {
                nextStepsContainer.setVisibility(View.GONE);
            }

            View loginContainer = rootView.findViewById(R.id.vow_login_register_container);
            if (loginContainer != null){
                loginContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.dialog_vow_login, container, false);
        if(rootView == null) {
            return rootView;
        }

        // choose which thing to show if we have a valid rootView
        if(nextStepRes != 0){
            showNextStep(resendVisible, nextStepRes);
        } else if(!SessionHelper.isLoggedIn()) {
            // if we're not logged in let's just bind our click listeners
            bindClickListeners();
        } else if(!VowRestrictionUtils.isVowRegistered()){
            // logged in but not registered: check the account
            startVowLogin();
        }

        // These listeners are bound on every view creation, because the buttons belong to the
        // newly inflated view.
        View vowResendButton = rootView.findViewById(R.id.btn_vow_resend_email);
        if (vowResendButton != null){
            vowResendButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Resend reruns registration with true, so on success it shows the email-sent
                    // message and hides the resend button.
                    startRegistration(true);
                }
            });
        }

        View vowNoButton = rootView.findViewById(R.id.btn_vow_okay);
        if (vowNoButton != null){
            vowNoButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
        }

        return rootView;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.vow_login_title;
    }

    @Override
    public void onCancel(DialogInterface dialog){
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so neither task shows
        // a message afterwards. The flow is then reported as a failure.
        if (loginTask != null){
            loginTask.cancel(true);
        }

        if (registrationTask != null){
            registrationTask.cancel(true);
        }

        postVowEvent(false);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here because both start methods read the stored credentials from it.
        prefs = BaseApplication.getSharedPrefs();
    }

    class VowLoginTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // The parameters come in the order username, password, assigned MLS id, as passed by
            // startVowLogin.
            String username = params[0];
            String password = params[1];
            String assignedMlsId = params[2];

            try {
                LoginService service = new LoginService();
                Login login = service.login(username, password);
                // Maps each outcome to a string resource. A null login is a network problem, and
                // an "error" status whose text contains "account already exists" is a duplicate.
                // Any other error is a check error, while "success" saves the session. Zero means
                // no error, which is also returned for any other status.
                if (login == null) {
                    return R.string.network_problem;
                } else if ("error".equals(login.getStatus())) {
                    return login.getError().contains("account already exists") ? R.string.vow_registration_duplicate : R.string.vow_check_error;
                } else if ("success".equals(login.getStatus())) {
                    SessionHelper.saveSession(username, password, assignedMlsId, login, true);
                }
            } catch (IOException | AldeVexException e) {
                e.printStackTrace();
                return R.string.network_problem;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer errorStringRes) {
            showCheckingState(false);
            // Zero continues with onVowStateChanged(false, false). Any other value is a string
            // resource that is shown as an error.
            if(errorStringRes != 0){
                showErrorMessage(getStringOrNull(errorStringRes), true);
            } else {
                onVowStateChanged(false, false);
            }
        }

        @Override
        protected void onPreExecute(){
            showCheckingState(true);
        }

    }

    class RegistrationTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Chosen by the caller. It decides whether success shows the email-sent message or the
         * general next steps.
         */
        private boolean resendEmail;

        public RegistrationTask(boolean setRegistrationComplete) {
            resendEmail = setRegistrationComplete;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String username = params[0];
            String password = params[1];
            String assignedMlsId = params[2];

            VowService vowService = new VowService();
            // Success needs a response that is not null and whose status contains "success". After
            // an exception this initial empty status is checked, and a null return also counts as
            // failure.
            ResponseStatus vowResponse = new ResponseStatus();
            try {
                vowResponse = vowService.requestVow(username, password, assignedMlsId);
            } catch (IOException | AldeVexException e) {
                e.printStackTrace();
            }
            boolean success = (vowResponse != null &&
                    vowResponse.getStatus() != null &&
                    vowResponse.getStatus().contains("success"));

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // Hides the progress view that onPreExecute showed with the sending-email text.
            showCheckingState(false);
            if (success) {
                if (resendEmail) {
                    showNextStep(false, R.string.vow_email_sent_message);
                } else {
                    showNextSteps(false);
                }
                // The analytics event is only tracked after a successful registration request.
                HsAnalytics.trackSimpleEvent("account", "vow registration");
            } else {
                showErrorMessage(getStringOrNull(R.string.vow_request_error), true);
            }
        }

        @Override
        protected void onPreExecute(){
            // Uses the same progress view as showCheckingState, and hides both containers while
            // the request runs.
            setLoadingState(true, R.string.vow_sending_email);
        }
    }
}
