/*
 * Displays the mortgage request form and submits it. createContentView places a
 * MortgageRequestView inside the form container and registers the fragment as its submit listener.
 * A submit starts MortgageRequestTask, which disables the view's progress button and posts the
 * field values as form data to a URL from BrandConfig. That URL is extended with the listing's MLS
 * details when the annotation from the arguments has them. When the task ends, a dialog reports
 * the outcome and its close button finishes the activity; successes are also sent to analytics.
 * onStop cancels a pending submit and clears the form's focus.
 */
package com.aldevex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.brand.BrandConfig;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ContentType;
import com.aldevex.listingdetails.views.MortgageRequestView;
import com.aldevex.mappers.ResponseStatusMapper;
import com.aldevex.models.ResponseStatus;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.KeyboardUtils;
import com.aldevex.widgets.ProgressTextView;

import java.lang.ref.WeakReference;
import java.util.Map;

import tasks.TaskUtils;

/**
 * Fragment that displays the mortgage request form
 */
public class MortgageRequestFragment extends BaseDialogFragment implements MortgageRequestView.SubmitListener {
    public static final String TAG = MortgageRequestFragment.class.getSimpleName();

    private ViewGroup formContainer;
    private MortgageRequestTask submitTask;
    private HomeAnnotation annotation;

    /**
     * Generates a new instance of this fragment
     */
    public static MortgageRequestFragment newInstance(HomeAnnotation annotation) {
        MortgageRequestFragment fragment = new MortgageRequestFragment();

        // verify annotation is not null
        if (annotation != null) {
            Bundle arguments = new Bundle(1);
            arguments.putParcelable("annotation", annotation);
            fragment.setArguments(arguments);
        }

        return fragment;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.mortgage_lead_form_title;
    }


    // =============== Lifecycle event overrides ================= //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // verify arguments are not null
        if (arguments != null) {
            annotation = arguments.getParcelable("annotation");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // cancel submit task
        TaskUtils.cancelTask(submitTask, true);

        // take the focus off the form, hiding its keyboard
        KeyboardUtils.clearFocus(formContainer);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        formContainer = (ViewGroup) inflater.inflate(
                R.layout.fragment_mortgage_request_form, container, false);

        ViewGroup contentContainer = formContainer.findViewById(R.id.form_container);
        MortgageRequestView formView = new MortgageRequestView(inflater.getContext());
        int padding = getResources().getDimensionPixelOffset(R.dimen.large_padding);
        formView.setPadding(padding, padding, padding, padding);
        contentContainer.addView(formView);
        // Submissions arrive through onSubmitButtonClicked, which starts a new task for each
        // click.
        formView.setOnSubmitButtonClickedListener(this);

        return formContainer;
    }


    // =============== MortgageRequestView.SubmitListener implementation ================= //
    @Override
    public void onSubmitButtonClicked(ProgressTextView progressBtn, Map<String, String> fieldValues, HomeAnnotation annotation) {
        // The task gets the annotation read from the arguments in onCreate, which may be null.
        submitTask = new MortgageRequestTask(getActivity(), progressBtn, fieldValues, this.annotation);
        submitTask.execute();
    }

    /**
     * AsyncTask that submits the mortgage request form
     */
    static class MortgageRequestTask extends AsyncTask<String, Void, Exception> {
        /**
         * The task can outlive the screen, so the activity and button are held weakly; each
         * callback checks that they still exist before touching them.
         */
        private final WeakReference<Activity> activityRef;
        private final WeakReference<ProgressTextView> viewRef;
        private final Map<String, String> params;
        private final String errorMessage;
        private final HomeAnnotation annotation;

        MortgageRequestTask(Activity activity, ProgressTextView progressBtn,
                            Map<String, String> fieldValues, HomeAnnotation homeAnnotation) {
            params = fieldValues;
            activityRef = new WeakReference<>(activity);
            viewRef = new WeakReference<>(progressBtn);
            annotation = homeAnnotation;
            // Resolved here on the main thread while the activity is known to exist, so
            // doInBackground can build error messages without a Context.
            errorMessage = activity.getString(R.string.mortgage_request_error_message);
        }

        @Override
        protected void onPreExecute() {
            // verify progress button is not null
            ProgressTextView progressBtn = viewRef.get();

            if (progressBtn != null) {
                progressBtn.setClickable(false);
                progressBtn.updateLoading(true,
                        progressBtn.getContext().getString(R.string.mortgage_lead_submit_progress_text));
            }
        }

        @Override
        protected Exception doInBackground(String... params) {
            try {
                BrandConfig config = BrandConfig.getInstance();
                String submitUrl = config.getString("mraMortgageRequestUrl");
                HomeAnnotation annotation = this.annotation;

                // With a non-empty MLS the URL becomes base + "/" + mlsId + "/" + mls; otherwise
                // the base URL from BrandConfig is used as is.
                if (annotation != null && !TextUtils.isEmpty(annotation.getMls())) {
                    submitUrl += "/" + annotation.getMlsId() + "/" + annotation.getMls();
                }

                // create special http handler
                BaseHttpService httpService = BaseHttpService.createWithContentType(ContentType.FORM_URL_ENCODED);
                ResponseStatus status = httpService.request(submitUrl, this.params, BaseHttpService.HttpMethod.POST, new ResponseStatusMapper());

                // Returning null means success. A null status counts as success, an error status
                // uses the server's message or the generic one if it has none, and any thrown
                // exception becomes the generic message.
                return status != null && status.hasErrorStatus() ?
                        new AldeVexException(status.getMessage() != null ? status.getMessage() : errorMessage) : null;
            }
            catch (Exception e) {
                e.printStackTrace();
                return new AldeVexException(errorMessage);
            }
        }

        /**
         * On cancellation no dialog or analytics event is produced; the button is only restored so
         * the user can submit again.
         */
        @Override
        protected void onCancelled(Exception result) {
            // verify progress button is not null
            ProgressTextView progressBtn = viewRef.get();

            if (progressBtn != null) {
                progressBtn.setIsLoading(false);
                progressBtn.setClickable(true);
            }
        }

        @Override
        protected void onPostExecute(Exception result) {
            // verify progress button is not null
            ProgressTextView progressBtn = viewRef.get();

            if (progressBtn != null) {
                progressBtn.setIsLoading(false);
                // The button becomes clickable again only after a failure, so a request that
                // succeeded can't be sent twice from the same form.
                progressBtn.setClickable(result != null);
            }

            // verify that activity is not null
            final Activity activity = activityRef.get();

            if (activity != null) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

                // request submitted successfully
                if (result == null) {
                    alertBuilder.setTitle(R.string.mortgage_request_success_title);
                    alertBuilder.setMessage(R.string.mortgage_request_success_message);
                }
                // failed to submit request
                else {
                    alertBuilder.setTitle(R.string.mortgage_request_error_title);
                    alertBuilder.setMessage(result.getMessage());
                }

                // setup close button
                alertBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The close button finishes the activity after both success and failure.
                        activity.finish();
                    }
                });

                alertBuilder.show();
            }

            // track submission to analytics
            if (result == null) {
                HsAnalytics.trackEventFull("mortgage calculator",
                        "submit lead form", null, null, null, annotation);
            }
        }
    }
}
