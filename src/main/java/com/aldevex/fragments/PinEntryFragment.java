/*
 * A dialog fragment that takes the user through creating a four-digit security PIN (explain, type,
 * confirm) or through entering an existing PIN to unlock. The `state` field drives two things: the
 * layout, through setState and the show*State methods, and the logic in the TextWatcher attached
 * to each of the four fields, which counts digits and acts once the fourth arrives. Results reach
 * the caller through the AuthResult listener, and each exit path ends in dismissDialog. The state,
 * the first PIN typed during creation, and the failed-attempt count are saved in
 * onSaveInstanceState and restored in onCreate.
 */
package com.aldevex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.security.AuthResult;
import com.aldevex.security.util.MlsAuthenticationUtil;
import com.aldevex.util.ViewUtils;
import com.aldevex.util.KeyboardUtils;

public class PinEntryFragment extends BaseDialogFragment {
    public static final String TAG = PinEntryFragment.class.getSimpleName();

    /**
     * Step values kept in `state`; setState treats any value it does not match, including
     * STATE_ENTER_PIN, as the PIN entry layout.
     */
    private static final int STATE_INITIAL = 0;
    private static final int STATE_CREATE = 1;
    private static final int STATE_CONFIRM = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAILURE = 4;
    private static final int STATE_ENTER_PIN = 5;

    private View rootView;
    private EditText pinField1;
    private EditText pinField2;
    private EditText pinField3;
    private EditText pinField4;
    /**
     * Number of fields the watchers believe hold a digit; raised on each non-empty change, lowered
     * on a cleared field, reset by clearPinFields, and acted on at four or more.
     */
    int digitCount;
    private AuthResult listener;
    /**
     * Assigned only by setState, after the matching layout has been shown, and read by the
     * watchers, the close button and back handling.
     */
    int state;
    /**
     * The PIN typed in the create step, compared against the confirm entry; null outside the
     * create/confirm flow.
     */
    String pinToMatch;
    /**
     * Failed entries in PIN entry mode; seeded from the stored count on a fresh start, with the
     * fifth failure ending the dialog.
     */
    int incorrectAttempts;

    /**
     * The listener is set before onCreate runs, so a fresh instance built here starts in PIN entry
     * mode rather than creation.
     */
    public static PinEntryFragment newInstance(AuthResult listener) {
        PinEntryFragment frag = new PinEntryFragment();
        frag.setAlertMode(true);
        frag.setListener(listener);
        return frag;
    }


    /**
     * Shows the layout first and records the new value afterwards, so code run during the show
     * call still sees the previous state.
     */
    void setState(int state) {
        if(state == STATE_INITIAL) {
            showInitialCreateState();
        } else if(state == STATE_CREATE) {
            showCreateState();
        } else if(state == STATE_CONFIRM) {
            showConfirmState();
        } else if(state == STATE_FAILURE) {
            showFailureState();
        } else if(state == STATE_SUCCESS) {
            showSuccessState();
        } else {
            showEnterPinState();
        }
        this.state = state;
    }


    /**
     * Clears from the last field back to the first so focus ends on the first field.
     */
    void clearPinFields() {
        //Clear the pin fields
        if(pinField4 != null) {
            pinField4.setText("");
        }
        if(pinField3 != null) {
            pinField3.setText("");
        }
        if(pinField2 != null) {
            pinField2.setText("");
        }
        if(pinField1 != null) {
            pinField1.setText("");
            pinField1.requestFocus();
        }
        // Clearing text fires the watchers with empty text, which may lower digitCount, so the
        // count is forced back to zero once all fields are empty.
        digitCount = 0;
    }



    // Pin Protection ===============================================

    TextWatcher createPinWatcher(final View currentField, final View nextField) {
        // Builds the watcher for one field: currentField carries the one-shot tag flag, and
        // nextField, null for the last field, gets the keyboard after a digit is typed.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A digit arrived; typing 1, 2, 3, 4 into the four fields brings digitCount to 1,
                // 2, 3 and then 4, which triggers the step logic.
                if(!TextUtils.isEmpty(s)) {
                    digitCount++;
                    if(nextField != null) {
                        ViewUtils.setKeyboardVisible(getActivity(),nextField,true);
                    }
                    // In entry mode a wrong PIN raises incorrectAttempts, for example from 2 to 3,
                    // then clears the fields and shows "2 Remaining Attempts"; the fifth failure
                    // marks the PIN inactive and reports cancellation.
                    if(digitCount >= 4) {
                        if(state == STATE_ENTER_PIN) {
                            if(isPinCorrect()) {
                                MlsAuthenticationUtil.updateLastLogin();
                                completePinSuccess();
                            } else {
                                incorrectAttempts++;
                                if (incorrectAttempts < 5) {
                                    clearPinFields();
                                    showRemainingAttempts();
                                } else {
                                    MlsAuthenticationUtil.setSecurityPinInactive(false);
                                    notifyDismissed();
                                }
                            }
                        } else if(state == STATE_CREATE) {
                            // The first entry is kept, and moving to confirm clears the fields so
                            // the PIN can be typed again.
                            pinToMatch = getEnteredPin();
                            setState(STATE_CONFIRM);
                        } else if(state == STATE_CONFIRM) {
                            String newPinValue = getEnteredPin();
                            // On a match the PIN is stored, and the outcome of
                            // migrateLegacyPassword picks success or failure; on failure the
                            // just-saved PIN is cleared again. A mismatch stays in confirm with
                            // pinToMatch unchanged.
                            if(newPinValue.equals(pinToMatch)) {
                                MlsAuthenticationUtil.setSecurityPinInactive(true);
                                MlsAuthenticationUtil.saveSecurityPin(newPinValue);
                                if(MlsAuthenticationUtil.migrateLegacyPassword()) {
                                    setState(STATE_SUCCESS);
                                } else {
                                    setState(STATE_FAILURE);
                                    MlsAuthenticationUtil.clearSecurityPin();
                                }
                            } else {
                                clearPinFields();
                                showError("PIN Doesn't Match");
                                //clear fields and show message
                            }
                        }
                    }
                    // Once a digit is typed, the field's initial flag is dropped so later clears
                    // of that field lower the count normally.
                    consumeFocusFlag();
                } else if(digitCount > 0) {
                    // An empty-text change on a field whose flag is still set is swallowed once,
                    // without lowering the count; the digitCount > 0 guard keeps the count from
                    // going negative.
                    if(consumeFocusFlag()) {
                        return;
                    }
                    digitCount--;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            // Returns true, and clears the tag, only when the field's tag is Boolean true, so each
            // flag takes effect at most once.
            private boolean consumeFocusFlag() {
                if(currentField != null) {
                    Object tag = currentField.getTag();
                    if(tag != null && tag instanceof Boolean) {
                        if((Boolean)tag) {
                            //There is a flag here set by open that indicates we should do nothing
                            currentField.setTag(null);
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    /**
     * Joins the four fields in order, so fields holding 1, 2, 3, 4 give "1234"; a null field
     * contributes "".
     */
    String getEnteredPin() {
        return getFieldText(pinField1)+getFieldText(pinField2)+getFieldText(pinField3)+getFieldText(pinField4);
    }

    String getFieldText(View field) {
        if(field != null && field instanceof TextView) {
            return ((TextView)field).getText().toString();
        } else {
            return "";
        }
    }


    /**
     * Does nothing when detached; confirming clears the stored PIN and reports cancellation, while
     * the cancel button only closes the prompt.
     */
    void showForgotPinDialog() {
        if(getActivity() != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle(R.string.forgot_pin_title);
            b.setMessage(R.string.forgot_pin_message);
            b.setPositiveButton(R.string.okay,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MlsAuthenticationUtil.clearSecurityPin();
                    notifyDismissed();
                }
            });
            b.setNegativeButton(R.string.cancel,null);
            b.create().show();
        }
    }

    /**
     * Reports cancellation and stores the current failure count, which a fresh instance reads back
     * in onCreate.
     */
    void cancelPinEntry() {
        if(listener != null) {
            listener.onCancelled();
        }
        MlsAuthenticationUtil.saveSecurityPinFailures(incorrectAttempts);
        dismissDialog();
    }


    /**
     * Same as cancelPinEntry but leaves the stored failure count unchanged.
     */
    void notifyDismissed() {
        if(listener != null) {
            listener.onCancelled();
        }
        dismissDialog();
    }

    /**
     * Reports success and resets the stored failure count to zero; the close button also uses this
     * outside entry mode.
     */
    void completePinSuccess() {
        if(listener != null) {
            listener.onSucceeded();
        }
        MlsAuthenticationUtil.saveSecurityPinFailures(0);
        dismissDialog();
    }

    /**
     * The comparison itself is done by MlsAuthenticationUtil against the stored PIN.
     */
    boolean isPinCorrect() {
        String enteredPin = getEnteredPin();
        return MlsAuthenticationUtil.verifySecurityPin(enteredPin);
    }

    public void setListener(AuthResult listener) {
        this.listener = listener;
    }


    // PIN PRESENTATION =============================================


    /**
     * @param active True to enable the pin fields for input
     */
    void setPinFieldsEnabled(boolean active) {
        // Dereferences rootView without a check, so it must run after createContentView has
        // inflated the layout.
        ViewGroup pinFields = rootView.findViewById(R.id.pin_field_container);
        for(int i=0;i<pinFields.getChildCount();i++) {
            View child = pinFields.getChildAt(i);
            if(child != null && child instanceof EditText) {
                EditText field = (EditText)child;
                field.setEnabled(active);
                field.setFocusable(active);
                field.setFocusableInTouchMode(active);
                //Disabled fields show their position as a hint
                String hintNumber = active?"":(i+1)+"";
                field.setHint(hintNumber);
            }
        }
    }

    /**
     * Field enabling is left as the create step set it; only the contents are cleared and focus
     * returned to the first field.
     */
    void showConfirmState() {
        setViewVisible(R.id.create_pin_container,true);
        setViewVisible(R.id.button_create_pin_confirm,false);
        setViewVisible(R.id.button_create_pin_cancel,false);
        setViewVisible(android.R.id.text1,false);
        setViewVisible(android.R.id.text2,true);
        setViewVisible(R.id.error_text,false);
        setDialogTitle(getString(R.string.confirm_your_pin));
        clearPinFields();
        if(pinField1 != null) {
            ViewUtils.setKeyboardVisible(getActivity(), pinField1, true);
        }
    }

    /**
     * Resets pinToMatch so that backing out of confirm and retyping starts over, and enables the
     * fields that the initial step disabled.
     */
    void showCreateState() {
        setViewVisible(R.id.create_pin_container,true);
        setViewVisible(R.id.button_create_pin_confirm,false);
        setViewVisible(R.id.button_create_pin_cancel,false);
        setViewVisible(android.R.id.text1,false);
        setViewVisible(android.R.id.text2,true);
        setViewVisible(R.id.error_text,false);
        setDialogTitle(getString(R.string.create_pin_title));
        pinToMatch = null;
        setPinFieldsEnabled(true);
        clearPinFields();
        if(pinField1 != null) {
            ViewUtils.setKeyboardVisible(getActivity(), pinField1, true);
        }
    }

    /**
     * The explanatory text and the confirm/cancel buttons are shown, with fields disabled and
     * showing position hints until the user opts in.
     */
    void showInitialCreateState() {
        setViewVisible(R.id.create_pin_container,true);
        setViewVisible(R.id.button_create_pin_confirm,true);
        setViewVisible(R.id.button_create_pin_cancel,true);
        setViewVisible(android.R.id.text1,true);
        setViewVisible(android.R.id.text2,false);
        setViewVisible(R.id.error_text,false);
        setDialogTitle(getString(R.string.create_pin_title));
        setPinFieldsEnabled(false);
        clearPinFields();
    }

    void showError(String message) {
        TextView errorText = rootView.findViewById(R.id.error_text);
        if(errorText != null) {
            // The error view is tied to all four fields through ViewUtils.attachWatcher before its
            // text is set.
            ViewUtils.attachWatcher(ViewUtils.ErrorType.Generic,errorText,pinField1,pinField2,pinField3,pinField4);
            ViewUtils.setTextOrHide(message, errorText);
        }
    }

    void showFailureState() {
        setViewVisible(R.id.failure_container,true);
        setViewVisible(R.id.create_pin_container,false);
        setViewVisible(R.id.pin_field_container,false);
        setDialogTitle("");
    }

    void showRemainingAttempts() {
        // Five attempts are allowed in total, so 4 failures give "1 Remaining Attempt" and 3 give
        // "2 Remaining Attempts".
        int remainingAttempts = 5 - incorrectAttempts;
        showError("Incorrect PIN. " + remainingAttempts + " Remaining Attempt" + (remainingAttempts == 1?"":"s"));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires the fields and buttons, then replays `state`, either restored or chosen in
        // onCreate, onto the freshly inflated views.
        rootView = inflater.inflate(R.layout.fragment_mls_security_pin, container, false);
        if(rootView != null) {
            pinField1 = rootView.findViewById(R.id.pin_number_1);
            pinField2 = rootView.findViewById(R.id.pin_number_2);
            pinField3 = rootView.findViewById(R.id.pin_number_3);
            pinField4 = rootView.findViewById(R.id.pin_number_4);
            if(pinField1 != null) {
                // Arms the one-shot flag that consumeFocusFlag checks; it is set before the
                // watcher is added.
                pinField1.setTag(true);
                pinField1.addTextChangedListener(createPinWatcher(pinField1,pinField2));
            }
            if(pinField2 != null) {
                pinField2.setTag(true);
                pinField2.addTextChangedListener(createPinWatcher(pinField2,pinField3));
            }
            if(pinField3 != null) {
                pinField3.setTag(true);
                pinField3.addTextChangedListener(createPinWatcher(pinField3,pinField4));
            }
            if(pinField4 != null) {
                pinField4.setTag(true);
                pinField4.addTextChangedListener(createPinWatcher(pinField4,null));
            }
            View button = rootView.findViewById(R.id.button_create_pin_confirm);
            if(button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setState(STATE_CREATE);
                    }
                });
            }
            button = rootView.findViewById(R.id.button_create_pin_cancel);
            if(button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelPinEntry();
                    }
                });
            }
            button = rootView.findViewById(android.R.id.closeButton);
            if(button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing during entry counts as a cancel; in any other step it is
                        // reported to the listener as success.
                        if(state == STATE_ENTER_PIN) {
                            cancelPinEntry();
                        } else {
                            completePinSuccess();
                        }
                    }
                });
            }
            button = rootView.findViewById(android.R.id.button1);
            if(button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyDismissed();
                    }
                });
            }
            button = rootView.findViewById(R.id.forgot_password_button);
            if(button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showForgotPinDialog();
                    }
                });
            }
            // Runs before setState; the entry layout does not touch error_text, so a restored
            // attempts message stays visible there, while the create layouts hide it.
            if(incorrectAttempts > 0) {
                showRemainingAttempts();
            }
            setState(state);
        }
        return rootView;
    }

    void showSuccessState() {
        setViewVisible(R.id.success_container,true);
        setViewVisible(R.id.create_pin_container,false);
        setViewVisible(R.id.pin_field_container,false);
        setDialogTitle("");
    }


    void showEnterPinState() {
        setViewVisible(R.id.create_pin_container,false);
        setViewVisible(R.id.forgot_password_button,true);
        setDialogTitle(getString(R.string.enter_security_pin));
        setPinFieldsEnabled(true);
        if(pinField1 != null) {
            ViewUtils.setKeyboardVisible(getActivity(), pinField1, true);
        }
    }

    void setViewVisible(int id, boolean visible) {
        if(rootView != null) {
            View view = rootView.findViewById(id);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    // CALLBACKS/SETUP ======================================

    @Override
    public int getToolbarTitle() {
        return R.string.enter_security_pin;
    }

    @Override
    public boolean onBackPressed() {
        // Steps back through creation, from confirm to create and from create to initial, and
        // cancels in entry mode; the initial, success and failure states return false and leave
        // the default behavior.
        if(state == STATE_ENTER_PIN) {
            cancelPinEntry();
            return true;//We don't want to do the default behavior here
        } else if(state == STATE_CONFIRM) {
            setState(STATE_CREATE);
            return true;//We don't want to do the default behavior here
        } else if(state == STATE_CREATE) {
            setState(STATE_INITIAL);
            return true;
        }
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog is treated like the cancel button, so the failure count is stored.
        super.onCancel(dialog);
        cancelPinEntry();
    }

    // CALLBACKS/SETUP ================================


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // Restored values take precedence over the listener check, so a recreated fragment
            // resumes in the same step with the same count.
            state = savedInstanceState.getInt("fragmentState");
            pinToMatch = savedInstanceState.getString("pinToMatch");
            incorrectAttempts = savedInstanceState.getInt("incorrectAttemptCount");
        } else {
            // Entry mode is chosen only when a listener was set before onCreate, as newInstance
            // does; soft-input adjustment is requested only in that case.
            state = listener==null?STATE_INITIAL:STATE_ENTER_PIN;
            incorrectAttempts = MlsAuthenticationUtil.getSecurityPinFailures();
            if(state == STATE_ENTER_PIN) {
                setSoftInputAdjust(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("fragmentState", state);
        outState.putString("pinToMatch", pinToMatch);
        outState.putInt("incorrectAttemptCount", incorrectAttempts);
    }
}
