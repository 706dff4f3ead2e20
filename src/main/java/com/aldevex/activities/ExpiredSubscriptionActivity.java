/*
 * Lets a user with an expired subscription submit an email address, which a background task sends
 * through notifyExpiredSubscription. onCreate pre-fills the field, tints the "powered by" image
 * and wires the submit button. A valid address starts a new SubscriptionEmailTask: onPreExecute
 * shows a cancelable progress dialog, doInBackground makes the network call, and onPostExecute
 * shows a success or error dialog. Only the success dialog's Ok sets RESULT_OK and finishes the
 * activity.
 */
package com.aldevex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldevex.R;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.models.AgentSubscription;
import com.aldevex.util.EmailValidator;

import api.client.MlsApiService;

import java.io.IOException;

public class ExpiredSubscriptionActivity extends BaseActivity {

    /**
     * The result type is Exception so that failures reach the UI thread as a value; null means the
     * request succeeded.
     */
    class SubscriptionEmailTask extends AsyncTask<String, Void, Exception> {
        private ProgressDialog progressDialog;
        @Override
        public Exception doInBackground(String... strings) {
            try {
                // With no argument no request is made and null is returned, which onPostExecute
                // reports as success.
                if (strings.length > 0) {
                    // strings[0] is the email address
                    MlsApiService.getInstance().notifyExpiredSubscription(strings[0]);
                }
            }
            catch (IOException | AldeVexException e) {
                e.printStackTrace();
                // Both failure types are returned rather than rethrown, so onPostExecute can pick
                // the error dialog.
                return e;
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(ExpiredSubscriptionActivity.this,
                    "",
                    "Sending email now...",
                    true, true);
            progressDialog.setCancelable(true);
            // Cancelling the progress dialog calls cancel(true), which marks the task cancelled
            // and may interrupt the worker thread mid-request.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        public void onPostExecute(Exception result) {
            if (progressDialog != null)
                progressDialog.dismiss();

            // A cancelled task shows no result dialog, so the flow ends quietly once the progress
            // dialog is gone.
            if (!isCancelled()) {
                // the result dialog must not be cancelable
                AlertDialog.Builder builder = new AlertDialog.Builder(ExpiredSubscriptionActivity.this);
                builder.setCancelable(false);

                // On failure Ok only closes the dialog, leaving the activity open so the user can
                // correct the address and submit again.
                if (result != null) {
                    builder.setTitle(getString(R.string.trial_dialog_error_title))
                            .setMessage(getString(R.string.trial_dialog_error_message))
                            .setPositiveButton("Ok", null);
                } else {
                    builder.setTitle(getString(R.string.trial_dialog_success_title))
                            .setMessage(getString(R.string.trial_dialog_success_message))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }

                builder.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expired_subscription);

        // getStringExtra may return null; TextUtils.isEmpty treats null and empty alike, so a
        // missing intent, missing extra or empty value falls back to the stored trial email.
        String trialEmail = "";
        if (getIntent() != null) {
            trialEmail = getIntent().getStringExtra("trialEmail");
        }
        if (TextUtils.isEmpty(trialEmail)) {
            trialEmail = AgentSubscription.getTrialEmail();
        }
        final EditText emailField = (EditText)findViewById(R.id.email_field);
        if (emailField != null) {
            emailField.setText(trialEmail);
        }

        // apply the coloring to the "powered by" image
        ImageView poweredByView = (ImageView)findViewById(R.id.trial_powered_by_homespotter);
        if (poweredByView != null) {
            BitmapDrawable originalImage = new BitmapDrawable(getResources(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.powered_by_homespotter));
            int accentColor = getResources().getColor(R.color.colored_button_background);
            // SRC_ATOP keeps the image's alpha and paints its opaque pixels in the accent color,
            // so the image appears as a single-color shape matching the button background.
            originalImage.setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP));
            poweredByView.setImageDrawable(originalImage);
        }

        View submitButton = findViewById(R.id.trial_submit_button);
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (emailField != null) {
                        String textValue = emailField.getText().toString();
                        // Empty input is ignored without any message.
                        if (!TextUtils.isEmpty(textValue)) {
                            if (!EmailValidator.isValidEmail(textValue)) {
                                new AlertDialog.Builder(ExpiredSubscriptionActivity.this)
                                        .setTitle("Invalid Email")
                                        .setMessage("Please verify that the email address you entered is correct and try again.")
                                        .setNeutralButton("Ok", null)
                                        .show();
                            } else {
                                // A fresh task is made per click because an AsyncTask instance can
                                // run only once.
                                new SubscriptionEmailTask().execute(textValue);
                            }
                        }
                    }
                }
            });
        }
    }
}
