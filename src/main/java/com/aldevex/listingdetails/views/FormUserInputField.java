/*
 * A plain text input row whose validation depends on the type set through configure. It submits
 * the input text under its URL parameter.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;

import com.aldevex.R;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.PhoneUtils;

public class FormUserInputField extends FormRowView {

    public FormUserInputField(Context context) {
        this(context, null);
    }

    public FormUserInputField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormUserInputField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    @Override
    public boolean validate(String answer) {
        boolean isValid = true;
        // An optional empty answer passes. Otherwise the answer is checked by type, and an unset
        // or unknown type passes. Example with type "length" and minLength 3: "ab" fails and "abc"
        // passes.
        if (required || !TextUtils.isEmpty(answer)) {
            if ("phone".equalsIgnoreCase(validationType)) {
                isValid = PhoneUtils.isValidPhone(answer, true);
            } else if ("email".equalsIgnoreCase(validationType)) {
                isValid = EmailValidator.isValidEmail(answer);
            } else if ("length".equalsIgnoreCase(validationType)) {
                isValid = (answer.length() >= minLength);
            }
        }
        return isValid;
    }

    void initViews(Context ctx) {

        LinearLayout.inflate(ctx, R.layout.view_user_input_field, this);

        inputView = findViewById(android.R.id.input);

        // Unlike the other rows, this row shows its errors in text1.
        errorView = findViewById(android.R.id.text1);
    }

    @Override
    public Pair<String, String> getUrlParamAndValue() {
        return Pair.create(urlParam, inputView.getText().toString());
    }
}
