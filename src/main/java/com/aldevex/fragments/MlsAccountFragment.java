/*
 * Shows a dialog where an agent enters an MLS ID and password, with its labels taken from a JSON
 * object. newInstance copies selected string keys from that JSON into the fragment arguments, and
 * createContentView reads them back to override the layout's default texts. A tap on the login
 * button runs validateInputs and then, if it passes, submitCredentials. submitCredentials puts the
 * button into a loading state and hands both strings to the CredentialsListener set through
 * setListener. The terms line is built from brand configuration. The MLS ID field gets focus
 * shortly after the view is created.
 */
package com.aldevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.aldevex.R;
import com.aldevex.activities.ListingDetailsActionActivity;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.ClickableTextSpan;
import com.aldevex.widgets.ProgressButton;

import app.brand.BrandConfig;

public class MlsAccountFragment extends BaseDialogFragment
{
    /**
     * Also returned as the screen name.
     */
    public static final String TAG = MlsAccountFragment.class.getSimpleName();

    /**
     * The four view fields are assigned in createContentView and stay null before that, or when
     * the layout lacks the matching id.
     */
    protected ProgressButton loginButton;
    protected TextView mlsIdField;
    protected TextView passwordField;
    protected TextInputLayout passwordLayout;
    private TextView errorText;
    /**
     * When null, a valid submit only switches the button to its loading state and nothing receives
     * the credentials.
     */
    private CredentialsListener listener;

    public interface CredentialsListener
    {
        void onSubmit(String mlsId, String password);
    }

    /**
     * Copies each of the seven keys into the Bundle only when it is present and not JSON null. A
     * missing or null key leaves no entry, so the layout default is kept. Numeric primitives are
     * stored as their string form by Gson's getAsString.
     */
    protected static Bundle buildArguments(JsonObject text)
    {
        Bundle args = new Bundle();
        // A null JSON object yields an empty Bundle, so every label falls back to the layout.
        if (text != null)
        {
            if (text.has("hint-text"))
            {
                JsonElement value = text.get("hint-text");
                if (!value.isJsonNull()) args.putString("hint-text", value.getAsString());
            }

            if (text.has("password-label"))
            {
                JsonElement value = text.get("password-label");
                if (!value.isJsonNull()) args.putString("password-label", value.getAsString());
            }

            if (text.has("username-label"))
            {
                JsonElement value = text.get("username-label");
                if (!value.isJsonNull()) args.putString("username-label", value.getAsString());
            }

            if (text.has("username"))
            {
                JsonElement value = text.get("username");
                if (!value.isJsonNull()) args.putString("username", value.getAsString());
            }

            if (text.has("log-in-label"))
            {
                JsonElement value = text.get("log-in-label");
                if (!value.isJsonNull()) args.putString("log-in-label", value.getAsString());
            }

            if (text.has("title"))
            {
                JsonElement value = text.get("title");
                if (!value.isJsonNull()) args.putString("title", value.getAsString());
            }

            if (text.has("error-message"))
            {
                JsonElement value = text.get("error-message");
                if (!value.isJsonNull()) args.putString("error-message", value.getAsString());
            }
        }
        return args;
    }

    /**
     * Returns "" for a missing key when an arguments Bundle exists, and null when there is none.
     * Callers test with TextUtils.isEmpty, so both results mean "keep the layout default".
     */
    private String getArgument(String name)
    {
        Bundle args = getArguments();
        return (args != null) ? args.getString(name, "") : null;
    }

    public static MlsAccountFragment newInstance(JsonObject labels)
    {
        MlsAccountFragment dlg = new MlsAccountFragment();
        dlg.setArguments(buildArguments(labels));
        return dlg;
    }

    /**
     * Called only after validateInputs passes. The early return covers a view that has already
     * been destroyed. Nothing in this class turns the loading state off again.
     */
    void submitCredentials(CharSequence mlsId, CharSequence password)
    {
        if (getView() == null) return;

        // show progress on the button
        if (loginButton != null)
        {
            loginButton.setLoadingState(true, getString(R.string.checking_your_credentials));
        }

        // if we have a listener, then notify the owner
        if (listener != null)
        {
            // The CharSequences are converted to plain strings here. The click handler passes ""
            // for a missing field, so neither argument is null on that path.
            listener.onSubmit(mlsId.toString(), password.toString());
        }
    }

    public void setListener(CredentialsListener listener)
    {
        this.listener = listener;
    }

    /**
     * Only asks ViewUtils to make the soft keyboard not visible for the password field, with zero
     * delay; the field's text is left unchanged.
     */
    public void resetPasswordField()
    {
        ViewUtils.setKeyboardVisibleDelayed(getActivity(), passwordField, false, 0L);
    }

    /**
     * Check on inputs. If there are problems, show the error text and return false
     *
     * @return true if there is no error, false otherwise.
     */
    boolean validateInputs()
    {
        // If any of the three views is missing, validation passes and submission goes ahead with
        // whatever text can be read.
        if (mlsIdField == null || passwordField == null || passwordLayout == null)
        {
            return true;
        }

        CharSequence mlsId = mlsIdField.getText();
        CharSequence password = passwordField.getText();

        // The field's hint is upper-cased for use in messages: a hint of "Agent ID" becomes "AGENT
        // ID". "MLS ID" is used only when the hint is empty.
        String mlsIdName = mlsIdField.getHint().toString().toUpperCase();
        if (TextUtils.isEmpty(mlsIdName))
        {
            mlsIdName = "MLS ID";
        }

        // The password layout's hint may be null, so it is checked before upper-casing. The
        // fallback is lowercase "password".
        CharSequence passwordHint = passwordLayout.getHint();
        String passwordName = (passwordHint != null) ? passwordHint.toString().toUpperCase() : "";
        if (TextUtils.isEmpty(passwordName))
        {
            passwordName = "password";
        }

        // both blank
        if (TextUtils.isEmpty(mlsId) && TextUtils.isEmpty(password))
        {
            String message = String.format("Enter your %s and %s", mlsIdName, passwordName);

            // add text watchers
            ViewUtils.ErrorType onChange = ViewUtils.ErrorType.Generic;
            // Watchers are attached to both fields here because either one may be what the user
            // types into next.
            ViewUtils.attachWatcher(onChange, errorText, mlsIdField);
            ViewUtils.attachWatcher(onChange, errorText, passwordField);

            // show error text
            ViewUtils.setTextOrHide(message, errorText, mlsIdField);
            return false;
        }
        // mls id blank
        else if (TextUtils.isEmpty(mlsId))
        {
            String message = String.format("Enter your %s", mlsIdName);
            ViewUtils.attachWatcher(ViewUtils.ErrorType.Generic, errorText, mlsIdField);
            ViewUtils.setTextOrHide(message, errorText, mlsIdField);
            return false;
        }
        // password blank
        else if (TextUtils.isEmpty(password))
        {
            // Example: MLS ID filled, password empty, password hint "PIN" gives "Enter a PIN".
            String message = String.format("Enter a %s", passwordName);
            ViewUtils.attachWatcher(ViewUtils.ErrorType.Generic, errorText, passwordField);
            ViewUtils.setTextOrHide(message, errorText, passwordField);
            return false;
        }

        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Every view lookup is optional. Each argument replaces layout text only when it is
        // non-empty.
        View rootView = inflater.inflate(R.layout.fragment_mls_account, container, false);
        if (rootView != null)
        {
            String passwordHintText = getArgument("hint-text");
            TextView passwordHint = rootView.findViewById(R.id.password_hint_text);
            // The hint line is made visible only when a hint-text argument exists; otherwise its
            // layout visibility is untouched.
            if (passwordHint != null && !TextUtils.isEmpty(passwordHintText))
            {
                passwordHint.setVisibility(View.VISIBLE);
                passwordHint.setText(passwordHintText);
            }

            TextView title = rootView.findViewById(R.id.fragment_title);
            String titleText = getArgument("title");
            if (title != null && !TextUtils.isEmpty(titleText))
            {
                title.setText(titleText);
            }

            // Stored for validateInputs. A non-empty error-message argument is shown as soon as
            // the dialog opens.
            errorText = rootView.findViewById(R.id.error_text);
            String errorMessage = getArgument("error-message");
            if (errorText != null && !TextUtils.isEmpty(errorMessage))
            {
                errorText.setText(errorMessage);
                errorText.setVisibility(View.VISIBLE);
            }

            // field where they enter their mls id
            mlsIdField = rootView.findViewById(R.id.mls_id_field);
            if (mlsIdField != null)
            {
                String usernameLabel = getArgument("username-label");
                if (!TextUtils.isEmpty(usernameLabel)) mlsIdField.setHint(usernameLabel);

                String username = getArgument("username");
                // Prefills the ID, and the field stays editable.
                if (!TextUtils.isEmpty(username)) mlsIdField.setText(username);
            }

            // password field
            passwordField = rootView.findViewById(R.id.password_field);
            passwordLayout = rootView.findViewById(R.id.password_layout);
            String passwordLabel = getArgument("password-label");
            if (passwordLayout != null && !TextUtils.isEmpty(passwordLabel))
            {
                passwordLayout.setHint(passwordLabel);
            }

            // Log In button
            loginButton = rootView.findViewById(R.id.login_button);
            if (loginButton != null)
            {
                String loginText = getArgument("log-in-label");
                if (!TextUtils.isEmpty(loginText)) loginButton.setText(loginText);

                loginButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // On success, the text is read again rather than reused from validation,
                        // and a null field is passed as "".
                        if (validateInputs())
                        {
                            // submit the credentials to the listener
                            CharSequence login = (mlsIdField != null) ? mlsIdField.getText() : "";
                            CharSequence password = (passwordField != null) ? passwordField.getText() : "";
                            submitCredentials(login, password);
                        }
                    }
                });
            }

            // terms and conditions text is built from a format string with the business name and terms URL
            TextView termsText = rootView.findViewById(R.id.terms_conditions_text_and_link);
            // A null terms URL hides the terms view. Otherwise the business name and the URL fill
            // the two arguments of the format string.
            String tAndCUrl = BrandConfig.getInstance().getConfigValue("mraTermsOfUseUrl");
            String businessName = BrandConfig.getInstance().getBusinessName();
            if (termsText != null)
            {
                // if there is a tcUrl then set the text and make the link clickable
                if (tAndCUrl != null)
                {
                    String termsAndLink = getString(R.string.mls_login_terms_and_link_text, businessName, tAndCUrl);
                    // Link taps open ListingDetailsActionActivity with a WidgetActionEvent that
                    // wraps the tapped URL, instead of being left to default link handling.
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
                    // LinkMovementMethod is what lets the clickable spans receive taps inside the
                    // TextView.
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
        // 0 is not a valid resource id, so no title resource is supplied.
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // put the focus on the MLS ID field
        view.postDelayed(new Runnable()
        {
            public void run()
            {
                if (getView() != null)
                {
                    View td = getView().findViewById(R.id.mls_id_layout);
                    ViewUtils.setKeyboardVisibleDelayed(getActivity(), td, true, 0L);
                }
            }
        }, 250L);
    }
}
