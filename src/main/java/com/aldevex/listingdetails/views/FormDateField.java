/*
 * Shows a chosen date as read-only text and submits it as a URL parameter. A flag records whether
 * a value was ever chosen, and that flag drives both validation and the submitted value, so
 * callers set the text with setText and also call setOptionHasBeenSelected(true). Instance state
 * is a Bundle that wraps the parent's SavedState.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import com.aldevex.R;

public class FormDateField extends FormRowView {

    boolean optionHasBeenSelected;
    TextView valueView;

    public FormDateField(Context context) {
        this(context, null);
    }

    public FormDateField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormDateField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    public boolean isValid() {
        return validate(null);
    }

    @Override
    public boolean validate(String str) {
        // This row has no input view, so the text passed in is ignored. An optional field is
        // always valid, and a required one is valid only after setOptionHasBeenSelected(true).
        if (required && !optionHasBeenSelected) {
            return false;
        }
        return true;
    }

    void initViews(Context ctx) {
        inflate(ctx, R.layout.view_detail_widget_date_field, this);
        // The value sits in text1 and errors in text2. inputView stays null, so the base setters
        // that target the input do nothing for this row.
        valueView = findViewById(android.R.id.text1);
        errorView = findViewById(android.R.id.text2);
    }

    @Override
    public Pair<String, String> getUrlParamAndValue() {
        if (!optionHasBeenSelected) {
            // With no selection the row still submits a fixed fallback, (urlParam, "Best
            // Available"), rather than an empty value.
            return Pair.create(urlParam, "Best Available");
        }
        return Pair.create(urlParam, (String) valueView.getText());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            optionHasBeenSelected = bundle.getBoolean("optionHasBeenSelected");
            String text = bundle.getString("text");
            // Saved text is restored only when the flag was set and the text is non-empty.
            if (optionHasBeenSelected && !TextUtils.isEmpty(text)) {
                if (valueView != null) {
                    valueView.setText(text);
                }
            }
            // The parent casts what it receives to its SavedState, so the wrapped state must be
            // unwrapped before the super call.
            state = bundle.getParcelable("superState");
        }
        // this call will restore the child views' state
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();

        // wrap the super state together with the selection flag and the shown text
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", state);
        bundle.putBoolean("optionHasBeenSelected", optionHasBeenSelected);
        bundle.putString("text", valueView.getText().toString());

        return bundle;
    }

    public void setOptionHasBeenSelected(boolean optionHasBeenSelected) {
        this.optionHasBeenSelected = optionHasBeenSelected;
        // Choosing a value hides any error shown by an earlier failed validation.
        setHasError(false);
    }

    @Override
    public void setText(CharSequence text) {
        if (valueView != null) {
            valueView.setText(text);
        }
    }
}
