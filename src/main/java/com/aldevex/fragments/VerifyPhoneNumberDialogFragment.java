/*
 * A dialog that collects a four-digit confirmation code in four separate fields for the phone
 * number passed in its arguments, then hands the joined code to a listener. A watcher on each
 * field moves the keyboard to the next field once it gets text and hides the keyboard after the
 * last field. The watchers also keep submit enabled only while all four fields are filled.
 * Submitting shows a progress view and disables the button, and the owner reports back through
 * resetLoading or showError.
 */
package com.aldevex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.aldevex.R;
import com.aldevex.util.ViewUtils;
import com.aldevex.util.KeyboardUtils;
import com.aldevex.widgets.CustomFontTextView;
import com.aldevex.widgets.ProgressTextView;

public class VerifyPhoneNumberDialogFragment extends BaseDialogFragment {

	public static final String TAG = VerifyPhoneNumberDialogFragment.class.getSimpleName();

	/**
	 * Read from the arguments in createContentView and shown in the instructions text.
	 */
	String phoneNumber;

	EditText confirmationNumber1;
	EditText confirmationNumber2;
	EditText confirmationNumber3;
	EditText confirmationNumber4;
	Button submitButton;
	ProgressTextView progress;

	/**
	 * Receives the joined code; without one, submitCode sends nothing.
	 */
	VerificationListener listener;

	/**
	 * A null nextField marks the last digit field.
	 */
	private TextWatcher createDigitWatcher(final View nextField) {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Deleting a digit leaves the keyboard where it is, but the button state below is
				// still updated.
				if(!s.toString().isEmpty()) {
					if (nextField != null) {
						ViewUtils.setKeyboardVisible(getActivity(), nextField, true);
					} else {
						// we are done so hide the keyboard
						ViewUtils.setKeyboardVisible(getActivity(), getView(), false);
					}
				}

				// Re-checked on every edit, so clearing any field disables submit again.
				submitButton.setEnabled(allDigitsEntered());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
	}

	public static VerifyPhoneNumberDialogFragment newInstance(String phoneNumber) {
		Bundle args = new Bundle();
		args.putString("phoneNumber", phoneNumber);

		VerifyPhoneNumberDialogFragment fragment = new VerifyPhoneNumberDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public String getScreenName() {
		return TAG;
	}

	@Override
	public int getToolbarTitle() {
		return 0;
	}

	public void setListener(VerificationListener listener) {
		this.listener = listener;
	}

	/**
	 * A field counts as entered once it holds any text; its length is not checked.
	 */
	boolean allDigitsEntered() {
		return
			(!confirmationNumber1.getText().toString().isEmpty() &&
				!confirmationNumber2.getText().toString().isEmpty() &&
				!confirmationNumber3.getText().toString().isEmpty() &&
				!confirmationNumber4.getText().toString().isEmpty());
	}

	public void showError(String error) {
		showAlertDialog(getString(R.string.error), error, false);
	}

	void submitCode() {
		// Stays disabled until resetLoading runs, so a second tap cannot submit while the first is
		// pending.
		submitButton.setEnabled(false);

		if(listener != null) {
			// Joins the four fields in order, so "1", "2", "3" and "4" become "1234", sent as a
			// JSON string primitive.
			String number = String.format("%s%s%s%s", confirmationNumber1.getText().toString(), confirmationNumber2.getText().toString(), confirmationNumber3.getText().toString(), confirmationNumber4.getText().toString());
			JsonPrimitive json = new JsonPrimitive(number);
			listener.onCodeSubmitted(json);
		}
	}

	/**
	 * Hides the progress view and enables submit again so the user can retry.
	 */
	public void resetLoading() {
		progress.setIsLoading(false);
		progress.setVisibility(View.GONE);
		submitButton.setEnabled(true);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Depends on the arguments set by newInstance; with no arguments, getArguments() returns
		// null and this line throws.
		phoneNumber = getArguments().getString("phoneNumber");

		View content = inflater.inflate(R.layout.fragment_verify_phone_number, container, false);
		ViewUtils.setKeyboardVisible(content.getContext(), content, true);
		KeyboardUtils.blockTouch(content);

		CustomFontTextView instructions = content.findViewById(R.id.instructions);
		// The enter_code string is a format string whose single slot takes the phone number.
		instructions.setText(String.format(getString(R.string.enter_code), phoneNumber));

		confirmationNumber1 = content.findViewById(R.id.confirmation_number_1);
		confirmationNumber2 = content.findViewById(R.id.confirmation_number_2);
		confirmationNumber3 = content.findViewById(R.id.confirmation_number_3);
		confirmationNumber4 = content.findViewById(R.id.confirmation_number_4);

		// Each watcher targets the following field, chaining 1 to 2 to 3 to 4; the fourth watcher
		// gets null.
		confirmationNumber1.addTextChangedListener(createDigitWatcher(confirmationNumber2));
		confirmationNumber2.addTextChangedListener(createDigitWatcher(confirmationNumber3));
		confirmationNumber3.addTextChangedListener(createDigitWatcher(confirmationNumber4));
		confirmationNumber4.addTextChangedListener(createDigitWatcher(null));

		submitButton = content.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// progress is bound a few lines below, which still happens before any click can
				// reach this listener.
				progress.setVisibility(View.VISIBLE);
				progress.setIsLoading(true);
				submitCode();
			}
		});

		progress = content.findViewById(R.id.progress);

		return content;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Even with no delay, this is scheduled after the view exists, so the first field can take
		// focus.
		ViewUtils.setKeyboardVisibleDelayed(getActivity(), confirmationNumber1, true, 0L);
	}

	public interface VerificationListener {
		void onCodeSubmitted(JsonElement number);
	}
}
