/*
 * Shows an email form that requests a password reset. The address is checked on the client before
 * a background task waits, calls the reset service and reports back on the main thread. The click
 * handler, validateEmail and ResetPasswordTask share the views bound in createContentView, and the
 * task reads and clears the fragment's resetTask. A success status cross-fades the form into a
 * success message; any other status opens an alert built from the response's error fields.
 */
package com.aldevex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.client.MlsApiService;

import com.aldevex.R;
import com.aldevex.models.ResponseStatus;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.ProgressButton;

public class ForgotPasswordDialogFragment extends BaseDialogFragment {

	public static final String TAG = ForgotPasswordDialogFragment.class.getSimpleName();

	protected ProgressButton resetButton;

	protected ResetPasswordTask resetTask;

	protected TextView emailField;
	private TextView errorText;

	private View formContainer;
	private View successMessage;

	/**
	 * The flag is kept in the arguments bundle so it survives fragment recreation;
	 * createContentView reads it back.
	 */
	public static ForgotPasswordDialogFragment newInstance(boolean showTitle) {
		ForgotPasswordDialogFragment r = new ForgotPasswordDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("showTitle", showTitle);
		r.setArguments(args);
		return r;
	}

	/**
	 * Does nothing until createContentView has bound both views; false fades from the success
	 * message back to the form.
	 */
	public void showResult(boolean success) {
		if(formContainer != null && successMessage != null) {
			if(success) {
				ViewUtils.crossFade(formContainer, successMessage);
			} else {
				ViewUtils.crossFade(successMessage, formContainer);
			}
		}
	}

	protected boolean validateEmail() {
		if(emailField != null) {
			CharSequence email = emailField.getText();

			// On an invalid address this attaches a watcher to the field, shows the error text and
			// returns false, so the click handler starts no task.
			if(!ViewUtils.isValidEmail(email)) {
				ViewUtils.attachWatcher(ViewUtils.ErrorType.Email, errorText, emailField);
				ViewUtils.setTextOrHide("ENTER A VALID EMAIL", errorText, emailField);
				return false;
			}
		}

		return true;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_forgot_password, container, false);

		if(v != null) {
			formContainer = v.findViewById(R.id.form_container);
			successMessage = v.findViewById(R.id.success_message);
			errorText = v.findViewById(R.id.error_text);
			emailField = v.findViewById(R.id.email_field);

			resetButton = v.findViewById(R.id.reset_password_button);
			if(resetButton != null) {
				resetButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isValidEmail = validateEmail();

						if(isValidEmail) {
							// A task still running from an earlier click is cancelled before the
							// new one is created and started.
							if(resetTask != null) {
								resetTask.cancel(true);
							}

							resetTask = new ResetPasswordTask();
							resetTask.execute(emailField.getText());
						}
					}
				});
			}


			TextView t = v.findViewById(R.id.fragment_title);

			// Without arguments, or without the key, the title stays hidden.
			if(getArguments() != null && getArguments().containsKey("showTitle")) {
				boolean showTitle = getArguments().getBoolean("showTitle");
				if(showTitle) {
					t.setVisibility(View.VISIBLE);
				} else {
					t.setVisibility(View.GONE);
				}
			} else {
				t.setVisibility(View.GONE);
			}

		}

		return v;
	}

	@Override
	public String getScreenName() {
		return TAG;
	}

	@Override
	public int getToolbarTitle() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and with it resetTask and the view fields, across configuration
		// changes.
		setRetainInstance(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.setKeyboardVisible(getActivity(), emailField, true);
	}

	/**
	 * doInBackground runs off the main thread; onPreExecute and onPostExecute run on the main
	 * thread and touch the fragment's views.
	 */
	class ResetPasswordTask extends AsyncTask<CharSequence, Void, ResponseStatus> {
		@Override
		protected ResponseStatus doInBackground(CharSequence... email) {

			try {
				// wait for 3 seconds
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Only the first vararg is used; String.valueOf turns the field's CharSequence into
			// the string that is sent.
			return MlsApiService.getInstance().responseResetPassword(String.valueOf(email[0]));
		}

		@Override
		public void onPostExecute(ResponseStatus result) {
			// The loading state is cleared for every result, before cancellation is checked.
			if(resetButton != null) {
				resetButton.setIsLoading(false);
			}

			// A cancelled task or a null response changes nothing on screen beyond the button.
			if(!isCancelled() && result != null) {

				if("success".equalsIgnoreCase(result.getStatus())) {
					showResult(true);
				} else {
					String errorMessage = result.getError();
					String errorTitle = result.getErrorTitle();

					// Falls back to the general message when the error text is null or empty.
					if(TextUtils.isEmpty(errorMessage)) {
						errorMessage = result.getMessage();
					}

					showAlertDialog(errorTitle, errorMessage, false);
				}
			}

			// Clearing the reference means the next click has no finished task to cancel.
			resetTask = null;
		}

		@Override
		public void onCancelled() {
			resetTask = null;
		}

		@Override
		public void onPreExecute() {
			// Skipped when the fragment is detached; otherwise shows the loading label and hides
			// the keyboard.
			if(getActivity() != null) {
				resetButton.setLoadingState(true, "Requesting reset...");
				ViewUtils.setKeyboardVisible(getActivity(), resetButton, false);
			}
		}
	}
}
