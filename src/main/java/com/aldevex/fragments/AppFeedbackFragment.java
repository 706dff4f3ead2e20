/*
 * Collects a feedback message, plus an optional email when the brand config enables that field,
 * and posts them to FeedbackService. submitFeedback validates the two fields and starts a
 * FeedbackSubmitTask with the message and email. The task appends the app version, device name,
 * SDK level and a timestamp, sends the text off the main thread, and reports success or failure
 * through dialogs. A progress dialog covers the send and is dismissed whether the task finishes or
 * is cancelled. The instance is retained across configuration changes, and onStop hands any
 * running send to TaskUtils.cancelTask.
 */
package com.aldevex.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.brand.BrandConfig;
import app.listings.SessionHelper;

import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.http.FeedbackService;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.ViewUtils;
import com.aldevex.util.KeyboardUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import logging.Logger;

import tasks.TaskUtils;

public class AppFeedbackFragment extends BaseDialogFragment {
    public static final String TAG = AppFeedbackFragment.class.getSimpleName();

    private TextInputLayout feedbackLayout, emailLayout;

    private FeedbackSubmitTask submitTask;

    /**
     * params[0] is the message and params[1] is the optional email. The task yields true only when
     * sendFeedback reports success.
     */
    class FeedbackSubmitTask extends AsyncTask<String, String, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            SimpleDateFormat submitTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.getDefault());
            // The timestamp uses a fixed UTC−5 offset rather than the device zone, formatted
            // month/day/year with a 12-hour clock and AM/PM marker.
            submitTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT-5:00"));
            String submittedAt = submitTimeFormat.format(new Date());
            try {
                FeedbackService feedbackService = new FeedbackService();
                String submitDetails = params.length > 1 && !TextUtils.isEmpty(params[1]) ? "by: "+params[1]+" " : "";
                String finalFeedback = String.format(Locale.getDefault(), "%s\nVersion: %s on %s, OS %s\nSubmitted %son %s",
                        params[0], BaseApplication.getVersionName(), getDeviceName(), Build.VERSION.SDK_INT, submitDetails, submittedAt);
                Logger.log("Feedback = "+finalFeedback);
                // Holds the request for one second before sending. An interrupt from cancel(true)
                // during this wait lands in the catch below.
                Thread.sleep(1000);
                return feedbackService.sendFeedback(finalFeedback);
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result){
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            // result is never null because doInBackground returns a boolean on every path.
            if(!result){
                showDefaultErrorDialog(R.string.app_feedback_submit_error, false);
            } else {
                showErrorDialog(R.string.app_feedback_success_title,
                        R.string.app_feedback_success_message, true);
            }
        }

        /**
         * A cancelled task skips onPostExecute, so the progress dialog is closed here instead.
         */
        @Override
        protected void onCancelled(){
            if(progressDialog != null){
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute(){
            // With no attached activity no dialog is shown, which is why the other callbacks check
            // progressDialog for null.
            if(getActivity() != null) {
                progressDialog = ProgressDialog.show(getActivity(), "", getStringOrNull(R.string.app_feedback_submit_progress));
            }
        }
    }

    /**
     * Returns "" for null or empty input and uppercases only the first character, leaving the rest
     * unchanged.
     */
    private String capitalize(String str) {
        if(str == null || str.length() == 0){
            return "";
        }
        char firstChar = str.charAt(0);
        if (Character.isUpperCase(firstChar)) {
            return str;
        } else {
            return Character.toUpperCase(firstChar) + str.substring(1);
        }
    }

    /**
     * Reads the inner EditText of a TextInputLayout or the text of a plain TextView. A null view,
     * such as the email layout when the brand flag is off, yields "".
     */
    private String getTrimmedText(View view){
        String c = "";
        if(view != null){
            TextView txt = null;
            if(view instanceof TextInputLayout){
                txt = ((TextInputLayout)view).getEditText();
            } else if(view instanceof TextView){
                txt = (TextView)view;
            }
            if(txt != null) {
                c = txt.getText().toString().trim();
            }
        }
        return c;
    }

    /**
     * Returns a new fragment for submitting app feedback
     * @return a new fragment for submitting app feedback
     */
    public static AppFeedbackFragment newInstance() {
        AppFeedbackFragment fragment = new AppFeedbackFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        // Retained so the fragment and its submitTask field survive configuration changes.
        fragment.setRetainInstance(true);
        fragment.setSoftInputAdjust(true);
        return fragment;
    }

    /**
     * An empty email is accepted because the field is optional.
     */
    private boolean isEmptyOrValidEmail(String email){
        return TextUtils.isEmpty(email) || EmailValidator.isValid(email);
    }

    /**
     * Example: manufacturer "maker" with model "maker M1" gives "Maker M1". Model "M1" gives
     * "Maker M1" as well, built from both parts. The prefix test is case-sensitive.
     */
    protected String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public void submitFeedback() {
        String message = getTrimmedText(feedbackLayout);
        // Validation stops at the first invalid field and leaves the error shown on it.
        if(TextUtils.isEmpty(message)){
            feedbackLayout.setError("Please enter your feedback");
            ViewUtils.attachLayoutWatcher(ViewUtils.ErrorType.Generic, feedbackLayout);
            return;
        }
        // The message passed, so its earlier error is cleared before the email is checked.
        feedbackLayout.setErrorEnabled(false);
        String email = getTrimmedText(emailLayout);
        if(!isEmptyOrValidEmail(email)){
            emailLayout.setError("Invalid email entered");
            ViewUtils.attachLayoutWatcher(ViewUtils.ErrorType.Email, emailLayout);
            return;
        }
        // the email field only exists when the brand config enables it
        if(emailLayout != null) {
            emailLayout.setErrorEnabled(false);
        }
        KeyboardUtils.clearFocus(emailLayout);
        // The task is kept in submitTask so that onStop can reach it.
        submitTask = (FeedbackSubmitTask) new FeedbackSubmitTask().execute(message, email);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_app_feedback,container, false);

        if(view != null){
            final View submit = view.findViewById(R.id.submit_button);
            if(submit != null) {
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitFeedback();
                    }
                });
            }
            feedbackLayout = view.findViewById(R.id.app_feedback_wrapper);
            // When the flag is off, emailLayout stays null, and getTrimmedText and submitFeedback
            // both allow for that.
            if(BrandConfig.getInstance().getBoolean("mraAppFeedbackIncludeEmail")){
                emailLayout = view.findViewById(R.id.app_feedback_email_wrapper);
                emailLayout.setVisibility(View.VISIBLE);
                if(emailLayout.getEditText() != null){
                    String email = SessionHelper.getLoginName();
                    // The login name is prefilled only when it is empty or a valid email, so a
                    // plain username is never put in the email field.
                    if(isEmptyOrValidEmail(email)){
                        emailLayout.getEditText().setText(email);
                    }
                }
            }
        }
        return view;
    }

    @Override
    public String getScreenName() {
        return AppFeedbackFragment.TAG;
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
        return 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes the running send to TaskUtils.cancelTask when the fragment stops. If the send is
        // cancelled, onCancelled closes the progress dialog and no result dialog appears.
        TaskUtils.cancelTask(submitTask, true);
    }
}
