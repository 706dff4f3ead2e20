/*
 * Inflates a contact form with name, email and message fields plus submit and reset buttons.
 * Submit runs validateInputs. Only when that passes and a listener is set are the three field
 * texts handed to ContactFormListener.onSubmit. Reset empties all three fields. Views absent from
 * the layout are tolerated: every lookup is null-checked and a missing wrapper reads as an empty
 * string. setContactInfo and setPhoneNumber both write the phone_number text view, so whichever
 * runs last decides what it shows.
 */
package com.aldevex.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.R;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.ViewUtils;

/**
 * Custom view for Contact Us form.
 */
public class ContactFormView extends RelativeLayout {

    private TextInputLayout nameWrapper;
    private TextInputLayout emailWrapper;
    private TextInputLayout messageWrapper;
    private ContactFormListener contactFormListener;

    public interface ContactFormListener {
        void onSubmit(String name, String email, String message);
    }

    public ContactFormView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public ContactFormView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void clearInput(TextInputLayout wrapper) {
        if (wrapper == null)
            return;

        EditText input = wrapper.getEditText();
        if (input != null)
            input.setText("");
    }

    private String readInput(TextInputLayout wrapper) {
        if (wrapper == null)
            return "";

        EditText input = wrapper.getEditText();
        return input != null ? input.getText().toString() : "";
    }

    private void setupViews(Context context) {
        inflate(context, R.layout.view_contact_form, this);

        // In a layout-editor preview, lookups and listeners are skipped and the wrapper fields
        // stay null. The null checks in the other methods cover that case.
        if (isInEditMode())
            return;

        nameWrapper = findViewById(R.id.name_text_wrapper);
        emailWrapper = findViewById(R.id.email_address_wrapper);
        messageWrapper = findViewById(R.id.message_text_wrapper);

        View getInTouchBtn = findViewById(R.id.submit_button);
        if (getInTouchBtn != null) {
            getInTouchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation runs before the listener check, so field errors still appear when
                    // no listener has been set.
                    if (validateInputs() && contactFormListener != null) {
                        contactFormListener.onSubmit(readInput(nameWrapper), readInput(emailWrapper), readInput(messageWrapper));
                    }
                }
            });
        }

        View resetButton = findViewById(R.id.reset_button);
        if (resetButton != null) {
            resetButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                }
            });
        }
    }

    /**
     * Only email and message are checked, in that order, and checking stops at the first failure.
     * A field's error is cleared only when that field itself passes. For example, a valid email
     * with an empty message clears the email error, sets the message error and returns false. A
     * bad email returns at once and leaves the message field's error state as it was.
     */
    private boolean validateInputs() {
        if (emailWrapper != null) {
            String email = readInput(emailWrapper);
            if (!EmailValidator.isValid(email)) {
                ViewUtils.attachLayoutWatcher(ViewUtils.ErrorType.Email, emailWrapper);
                emailWrapper.setError("Please enter a valid email address");
                return false;
            }
            else {
                emailWrapper.setErrorEnabled(false);
            }
        }

        if (messageWrapper != null) {
            String msg = readInput(messageWrapper);
            if (TextUtils.isEmpty(msg)) {
                ViewUtils.attachLayoutWatcher(ViewUtils.ErrorType.Generic, messageWrapper);
                messageWrapper.setError("Please ask us a question");
                return false;
            }
            else {
                messageWrapper.setErrorEnabled(false);
            }
        }

        return true;
    }

    public void reset() {
        clearInput(emailWrapper);
        clearInput(messageWrapper);
        clearInput(nameWrapper);
    }

    public void setContactInfo(String contactInfo, String contactHours) {
        TextView questionsText = findViewById(R.id.have_questions_text);
        if (questionsText != null)
            questionsText.setText(contactInfo);

        // contactHours goes into the phone_number view, the same view that setPhoneNumber writes.
        TextView phoneNum = findViewById(R.id.phone_number);
        if (phoneNum != null)
            phoneNum.setText(contactHours);
    }

    public void setPhoneNumber(String phoneNum) {
        TextView phoneNumText = findViewById(R.id.phone_number);
        if (phoneNumText != null)
            phoneNumText.setText(phoneNum);
    }

    public void setContactFormListener(ContactFormListener listener) {
        contactFormListener = listener;
    }
}
