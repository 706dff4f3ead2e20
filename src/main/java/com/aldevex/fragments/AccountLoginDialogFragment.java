/*
 * Shows a dialog offering log in, register or cancel for a pending AccountEvent, and reports the
 * outcome by posting that event on the EventBus. newInstance packs the event and an optional
 * message into the arguments, onCreate reads them back into fields, and createContentView then
 * inflates the layout and binds the buttons. Sign-in and register open further dialogs that
 * receive this fragment; onVowStateChanged posts the event with result 1. Cancelling, by button or
 * by dismissing the dialog, posts result 2, but only for events of type 2. When the brand config
 * has a web login URL, the login button opens WebLoginActivity instead and the register button is
 * hidden.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.brand.BrandConfig;

import com.aldevex.R;
import com.aldevex.activities.WebLoginActivity;
import com.aldevex.events.AccountEvent;
import com.aldevex.util.VowRestrictionUtils;

import events.EventBus;

public class AccountLoginDialogFragment extends BaseDialogFragment implements VowRestrictionUtils.VowStateListener {

    /**
     * Also returned as the screen name.
     */
    public static final String TAG = AccountLoginDialogFragment.class.getSimpleName();

    protected View rootView;
    /**
     * Read from the arguments in onCreate; the cancel and vow callbacks call its methods directly,
     * so the arguments must carry an event.
     */
    private AccountEvent accountEvent;
    /**
     * Stays null when newInstance was given no message, leaving the layout's own text in place.
     */
    private String message;

    /**
     * Passing null means no "message" key is stored, so readMessageArgument later yields null.
     */
    public static AccountLoginDialogFragment newInstance(AccountEvent accountEvent) {
        return newInstance(accountEvent, null);
    }

    public static AccountLoginDialogFragment newInstance(AccountEvent accountEvent, String message) {
        AccountLoginDialogFragment fragment = new AccountLoginDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("eventObject", accountEvent);
        if (message != null)
            args.putString("message", message);
        fragment.setArguments(args);
        // Retaining the instance keeps the fields across configuration changes.
        fragment.setRetainInstance(true);
        return fragment;
    }

    protected void readEventArgument() {
        if (getArguments() != null) {
            accountEvent = getArguments().getParcelable("eventObject");
        }
    }

    protected void readMessageArgument() {
        if (getArguments() != null) {
            message = getArguments().getString("message");
        }
    }

    /**
     * Only type 2 events get a cancelled result posted; any other type just closes the dialog
     * without posting.
     */
    public void onLoginCancelled() {
        if (accountEvent.getType() == 2) {
            accountEvent.setResult(2);
            EventBus.post(accountEvent);
        }
        dismissDialog();
    }

    /**
     * Each button is optional in the layout, so every lookup is null-checked before a listener is
     * attached.
     */
    protected void bindClickListeners() {
        if (rootView != null) {
            View view = rootView.findViewById(R.id.btn_account_login);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A configured web login page replaces the in-app sign-in dialog
                        String webLoginUrl = BrandConfig.getInstance().getString("mraWebUserLoginUrl");
                        if (webLoginUrl != null) {
                            Intent intent = new Intent(getActivity(), WebLoginActivity.class);
                            intent.putExtra("webUrl", webLoginUrl);
                            startActivity(intent);
                            // The dialogs are closed once the web login activity has been started.
                            dismissAll();
                        } else {
                            showSignInDialog();
                        }
                    }
                });
            }
            view = rootView.findViewById(R.id.btn_account_register);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRegisterDialog();
                    }
                });
            }
            view = rootView.findViewById(R.id.btn_account_login_cancel);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLoginCancelled();
                    }
                });
            }
        }
    }

    protected void showSignInDialog() {
        // The dialog is shown through the manager that owns this fragment and is handed this
        // fragment as its argument.
        SignInDialogFragment signInDialogFragment = SignInDialogFragment.newInstance(this);
        FragmentUtils.show(getParentFragmentManager(), signInDialogFragment);
    }

    protected void showRegisterDialog() {
        RegisterDialogFragment registerDialogFragment = RegisterDialogFragment.newInstance(this);
        FragmentUtils.show(getParentFragmentManager(), registerDialogFragment);
    }

    @Override
    public void onVowStateChanged(boolean propChange, boolean clickToSell) {
        // Result 1 marks success; the flag is the inverse of propChange, so propChange false gives
        // flag true. clickToSell is not used.
        accountEvent.setResult(1);
        accountEvent.setResultFlag(!propChange);
        EventBus.post(accountEvent);
        dismissDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_account_login, container, false);
        bindClickListeners();
        // Same check as the login click handler: with a web URL one button covers both actions, so
        // register is hidden and login is relabelled.
        if (BrandConfig.getInstance().getString("mraWebUserLoginUrl") != null) {
            rootView.findViewById(R.id.btn_account_register).setVisibility(View.GONE);
            ((Button) rootView.findViewById(R.id.btn_account_login)).setText(R.string.sign_in_or_sign_up);
        }
        if (message != null) {
            TextView messageTextView = rootView.findViewById(R.id.account_login_text);
            if (messageTextView != null) {
                messageTextView.setText(message);
            }
        }
        return rootView;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.login_register;
    }

    /**
     * Runs when the dialog is cancelled rather than closed by a button; it posts the same type 2
     * result as onLoginCancelled but does not dismiss again.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (accountEvent.getType() == 2) {
            accountEvent.setResult(2);
            EventBus.post(accountEvent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so the fields are set before the fragment creates its view and
        // createContentView uses message.
        readEventArgument();
        readMessageArgument();
    }

}
