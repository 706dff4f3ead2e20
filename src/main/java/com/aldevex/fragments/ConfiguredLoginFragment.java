/*
 * Collects login credentials and hands them to a host-supplied callback instead of authenticating
 * itself. performLogin hides the keyboard and puts the login button into its loading state. It
 * then passes the LoginCallback a JSON object with the email, plus the password unless the brand
 * flag mraPasswordNotRequired is set. The host reports the outcome back through showError and
 * resetLoginButton, which restores the button. newInstance turns optional JSON parameters into
 * fragment arguments.
 */
package com.aldevex.fragments;

import android.os.Bundle;

import app.brand.BrandConfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.aldevex.R;
import com.aldevex.util.KeyboardUtils;

import app.listings.SessionHelper;

public class ConfiguredLoginFragment extends LoginFragment {
    private LoginCallback callback;

    @Override
    protected void performLogin(CharSequence email, CharSequence password) {
        KeyboardUtils.hideKeyboard(getView());

        getLoginButton().setLoadingState(true, getString(R.string.checking_your_credentials));

        // With no registered callback nothing is sent, and the button stays in its loading state
        // until resetLoginButton is called.
        if (callback != null) {
            JsonObject credentials = new JsonObject();

            // add email and password to credentials object
            credentials.add("email", new JsonPrimitive(email.toString()));

            if (!BrandConfig.getInstance().getBoolean("mraPasswordNotRequired")) {
                credentials.add("password", new JsonPrimitive(password.toString()));
            }

            callback.onResult(credentials);
        }
    }

    public interface LoginCallback {
        void onResult(JsonElement data);
    }

    public void setLoginCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void showError(String error) {
        showAlertDialog(getString(R.string.error), error, false);
    }

    public void resetLoginButton() {
        getLoginButton().setLoadingState(false, getString(R.string.login));
    }

    public static ConfiguredLoginFragment newInstance(JsonElement params) {
        ConfiguredLoginFragment fragment = new ConfiguredLoginFragment();

        Bundle args = new Bundle();

        // always show title
        args.putBoolean("extra_showTitle", true);

        // Null or non-object params leave only the title flag set. A missing key reads as false,
        // so {"hide-forgot-password": true} sets extra_hideForgotPassword true and
        // extra_showErrorMessage false.
        if (params instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject)params;

            args.putBoolean("extra_hideForgotPassword",
                    jsonObject.has("hide-forgot-password") &&
                            jsonObject.get("hide-forgot-password").getAsBoolean());

            args.putBoolean("extra_showErrorMessage",
                    jsonObject.has("display-login-error") &&
                            jsonObject.get("display-login-error").getAsBoolean());

            args.putString("username", SessionHelper.getLoginName());
        }

        fragment.setArguments(args);

        return fragment;
    }
}
