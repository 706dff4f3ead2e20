/*
 * One selectable answer row: a toggle label such as "Yes" or "No" plus either an editable input or
 * a fixed label. Tapping the row flips selection, and in editable mode typing selects the row
 * while the text is non-empty. Each setSelected call is reported to the SelectionListener, which
 * the group uses to keep a single row selected. Callers choose the mode with setEditable before
 * calling setHintText. The submitted value is the input's text even when the input is hidden.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.PhoneUtils;

public class FormToggleInputField extends FormRowView {

    boolean editable;
    SelectionListener selectionListener;
    String labelText;
    String toggleText;

    public FormToggleInputField(Context ctx) {
        this(ctx, null);
    }

    public FormToggleInputField(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public FormToggleInputField(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        initViews(ctx);
    }

    @Override
    public boolean validate(String input) {
        boolean isValid = true;
        // Non-editable or unselected rows always pass; input text is checked only for a selected
        // editable row.
        if (editable && isSelected()) {
            if ("phone".equalsIgnoreCase(validationType)) {
                isValid = PhoneUtils.isValidPhone(input, true);
            } else if ("email".equalsIgnoreCase(validationType)) {
                isValid = EmailValidator.isValidEmail(input);
            } else if ("length".equalsIgnoreCase(validationType)) {
                // Example with minLength 2: "Al" passes and "A" fails.
                isValid = (!isSelected() || input.length() >= minLength);
            }
        }
        return isValid;
    }

    void initViews(Context ctx) {
        inflate(ctx, R.layout.view_detail_widget_yes_no_button, this);
        // This runs from the constructor while editable is false and toggleText, hint and
        // labelText are null. So the input starts hidden, no watcher is added, and the setters
        // fill in the texts later.
        setOrientation(HORIZONTAL);

        // toggle text "yes" or "no"
        TextView toggle = findViewById(android.R.id.toggle);
        toggle.setText(toggleText);

        // hint inside input field
        inputView = findViewById(android.R.id.input);
        inputView.setHint(hint);
        inputView.setVisibility(editable ? VISIBLE : GONE);
        if (editable) {
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null) {
                        // Typing selects the row and clearing the text deselects it, and either
                        // change goes on to the listener.
                        setSelected(s.length() > 0);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // do nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // do nothing
                }
            });
        }
        // label for field not editable
        TextView label = findViewById(android.R.id.text1);
        label.setText(labelText);
        label.setVisibility(editable ? GONE : VISIBLE);
        errorView = findViewById(android.R.id.text2);

        // special handling for the yes/no toggle element
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap flips the current selection, so tapping a selected row deselects it.
                setSelected(!isSelected());
            }
        });
    }

    void applyText(int resId, String text) {
        View view = findViewById(resId);
        if (view != null) {
            // EditText is tested first because it is also a TextView. An EditText gets the text as
            // its hint rather than as its content.
            if (view instanceof EditText) {
                ((EditText)view).setHint(text);
            } else if (view instanceof TextView) {
                ((TextView)view).setText(text);
            }
        }
    }

    @Override
    public Pair<String, String> getUrlParamAndValue() {
        return Pair.create(urlParam, inputView.getText().toString());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            boolean isSelected = bundle.getBoolean("isSelected");
            // A false flag is not applied. A true one goes through setSelected, so the listener is
            // also notified during restore.
            if (isSelected) {
                setSelected(true);
            }
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();

        // wrap the super state together with the isSelected state
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", state);
        bundle.putBoolean("isSelected", isSelected());

        return  bundle;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;

        // input field is shown only when editable
        inputView = findViewById(android.R.id.input);
        inputView.setVisibility(this.editable ? VISIBLE : GONE);
        if (this.editable) {
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null) {
                        setSelected(s.length() > 0);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // do nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // do nothing
                }
            });
        }

        TextView label = findViewById(android.R.id.text1);
        label.setVisibility(this.editable ? GONE : VISIBLE);
    }

    public void setHintText(String text) {
        if (editable) {
            hint = text;
            applyText(android.R.id.input, text);
        } else {
            labelText = text;
            applyText(android.R.id.text1, text);
        }
    }

    public void setOnSelectionChangedListener(SelectionListener l) {
        selectionListener = l;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // find the selectable element inside this and set selected state
        findViewById(android.R.id.toggle).setSelected(selected);
        if (selectionListener != null) {
            // Called on every change, including deselection and restore.
            selectionListener.onSelectionChanged(this, selected);
        }
    }

    public void setToggleText(String text) {
        toggleText = text;
        applyText(android.R.id.toggle, text);
    }

    public interface SelectionListener {
        void onSelectionChanged(View view, boolean isSelected);
    }
}
