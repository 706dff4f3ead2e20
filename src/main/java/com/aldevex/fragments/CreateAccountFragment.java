/*
 * Shows a sign-up form for email, first and last name, password and confirmation, optionally
 * prefilled from JSON and showing a read-only phone number. fromJson copies known JSON keys into
 * fragment arguments, onCreate copies those into the initial fields, and createContentView fills
 * the form from them, so the three steps must run in that order. A shared TextWatcher keeps the
 * submit button enabled only while the form is complete. submitAccount checks the passwords,
 * switches to a loading state and hands a JSON object to the registered CreateAccountListener. The
 * owner must call resetLoadingState to leave that loading state.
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
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.aldevex.R;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.ProgressTextView;

public class CreateAccountFragment extends BaseDialogFragment
{
	public static final String TAG = CreateAccountFragment.class.getSimpleName();
	private EditText emailField, firstNameField, lastNameField, passwordField, confirmPasswordField;
    private Button submitButton;

    private CreateAccountListener listener;
    private ProgressTextView progressView;

    // initial form values read from the fragment arguments
    private String initialEmail, initialFirstName, initialLastName, initialPhoneNumber, initialUsername;

    /**
     * Receives the finished form as a JSON object with keys "first-name", "last-name", "email" and
     * "password"; the fragment sends nothing itself.
     */
    public interface CreateAccountListener
	{
        void onSubmit(JsonElement json);
    }

    /**
     * Checks only that every field is filled and the email is valid. Whether the passwords match,
     * and their length, are checked later in submitAccount.
     */
    private boolean isFormValid()
    {
        return confirmPasswordField.getText().length() > 0 &&
                EmailValidator.isValid(emailField.getText().toString()) && firstNameField.getText().length() > 0 &&
                lastNameField.getText().length() > 0 && passwordField.getText().length() > 0;
    }

    /**
     * Sets no arguments, so onCreate leaves every initial value null and the form opens empty.
     */
    public static CreateAccountFragment newInstance()
	{
        CreateAccountFragment fragment = new CreateAccountFragment();
        return fragment;
    }

    public static CreateAccountFragment fromJson(JsonObject json)
    {
        CreateAccountFragment fragment = new CreateAccountFragment();
        Bundle args = new Bundle();
        if(json.has("email")){
            JsonElement value = json.get("email");
            if(!value.isJsonNull()) {
                args.putString("email", value.getAsString());
            }
        }
        if(json.has("first-name")){
            JsonElement value = json.get("first-name");
            if(!value.isJsonNull()) {
                args.putString("firstName", value.getAsString());
            }
        }
        if(json.has("last-name")){
            JsonElement value = json.get("last-name");
            if(!value.isJsonNull()) {
                args.putString("lastName", value.getAsString());
            }
        }
        if(json.has("sms")){
            JsonElement value = json.get("sms");
            if(!value.isJsonNull()) {
                args.putString("phoneNumber", value.getAsString());
            }
        }
        if(json.has("username")){
            JsonElement value = json.get("username");
            if(!value.isJsonNull()) {
                args.putString("username", value.getAsString());
            }
        }

        fragment.setArguments(args);
        return fragment;
    }

    private void submitAccount()
	{
        ViewUtils.setKeyboardVisibleDelayed(getActivity(), getView(), false, 0);
		String password = passwordField.getText().toString();
		// The mismatch is checked before the length. "abcdef" against "abcdeg" reports the
		// mismatch, while "abc12" in both fields passes this check and then fails the
		// six-character minimum below.
		if(!password.equals(confirmPasswordField.getText().toString()))
		{
			showError(getString(R.string.passwords_do_not_match));
			return;
		}
		if(password.length() < 6)
		{
			showError(getString(R.string.password_length));
			return;
		}
        // From here the button stays disabled and the progress view keeps loading until
        // resetLoadingState is called.
        submitButton.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        progressView.setIsLoading(true);
		String email = emailField.getText().toString();
		String firstName = firstNameField.getText().toString();
		String lastName = lastNameField.getText().toString();

        // The name and email keys match those fromJson reads, so a prefilled name and email are
        // submitted under the same keys.
        JsonObject json = new JsonObject();
        json.add("first-name", new JsonPrimitive(firstName));
        json.add("last-name", new JsonPrimitive(lastName));
        json.add("email", new JsonPrimitive(email));
        json.add("password", new JsonPrimitive(password));
		
		// Without a listener nothing is sent and the form stays in the loading state.
		if(listener != null)
		{
            listener.onSubmit(json);
		}

    }

    public void setListener(CreateAccountListener listener)
	{
		this.listener = listener;
    }
	
	public void showError(String message)
	{
		showErrorMessage(message, false);
    }

    // hides the progress view and re-enables the submit button
    public void resetLoadingState(){
        // Must only run after createContentView has assigned progressView and submitButton.
        progressView.setIsLoading(false);
        progressView.setVisibility(View.GONE);
        submitButton.setEnabled(true);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_on_boarding_create_account, container, false);

        // One watcher serves all five fields and recomputes everything on each change. Editing any
        // field therefore updates the button and every field's selected state; only onTextChanged
        // does work.
        final TextWatcher watcher = new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            @Override
            public void onTextChanged(CharSequence text, int i, int start, int i2){
                submitButton.setEnabled(isFormValid());
                firstNameField.setSelected(firstNameField.getText().length() > 0);
                lastNameField.setSelected(lastNameField.getText().length() > 0);
                confirmPasswordField.setSelected(confirmPasswordField.getText().length() > 0);
                // The email field is marked selected only when it is valid, while the other fields
                // need just some text.
                emailField.setSelected(EmailValidator.isValid(emailField.getText().toString()));
                passwordField.setSelected(passwordField.getText().length() > 0);
            }
            @Override
            public void afterTextChanged(Editable s){
            }
        };

        // Assigned before the watcher can fire, since the watcher enables or disables this button.
        submitButton = v.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAccount();
            }
        });

        // The phone row appears only when "sms" was supplied. The number is only displayed and is
        // not part of the submitted JSON.
        if(initialPhoneNumber != null){
            v.findViewById(R.id.phone_number_wrapper).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.phone_number)).setText(initialPhoneNumber);
        }

        // All five fields are assigned before any listener is attached, because the watcher reads
        // every one of them on its first call.
        confirmPasswordField = v.findViewById(R.id.confirm_password);
        emailField = v.findViewById(R.id.email);
        firstNameField = v.findViewById(R.id.first_name);
        lastNameField = v.findViewById(R.id.last_name);
        passwordField = v.findViewById(R.id.password);
        confirmPasswordField.addTextChangedListener(watcher);
        emailField.addTextChangedListener(watcher);
        firstNameField.addTextChangedListener(watcher);
        lastNameField.addTextChangedListener(watcher);
        passwordField.addTextChangedListener(watcher);

        // Set after the watchers are attached, so prefilling runs the watcher and a complete
        // prefill enables the button at once.
        emailField.setText(initialEmail);
        firstNameField.setText(initialFirstName);
        lastNameField.setText(initialLastName);
        progressView = v.findViewById(R.id.progress);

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
        // Only keys that are present are copied; the rest stay null. initialPhoneNumber stays null
        // unless "sms" was in the JSON, which keeps the phone row hidden.
        if(getArguments() != null){
            if(getArguments().containsKey("email")) {
                initialEmail = getArguments().getString("email");
            }
            if(getArguments().containsKey("firstName")) {
                initialFirstName = getArguments().getString("firstName");
            }
            if(getArguments().containsKey("lastName")) {
                initialLastName = getArguments().getString("lastName");
            }
            if(getArguments().containsKey("phoneNumber")) {
                initialPhoneNumber = getArguments().getString("phoneNumber");
            }
            if(getArguments().containsKey("username")) {
                initialUsername = getArguments().getString("username");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests the keyboard on the first-name field once the view exists, passing 1000 where
        // submitAccount passes 0 when it hides the keyboard.
        ViewUtils.setKeyboardVisibleDelayed(getActivity(), firstNameField, true, 1000);
    }
}
