/*
 * Base for one form row. Subclasses inflate their children, assign inputView and errorView, and
 * implement validate and getUrlParamAndValue, while this class holds the shared configuration, the
 * error display and state saving. Settings stored by configure feed validate. setHasError shows
 * the error and, for rows with an input, keeps watching the text until it validates, then clears
 * the error itself. Child states are saved inside this row's own SavedState instead of the
 * window-wide container.
 */
package com.aldevex.listingdetails.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class FormRowView extends LinearLayout {

    protected String errorText;
    protected TextView errorView;
    protected String hint;
    protected EditText inputView;
    protected int minLength;
    protected boolean required;
    protected TextWatcher errorWatcher;
    protected String urlParam;
    protected String validationType;

    public FormRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public boolean isValid() {
        // Rows without an input view count as valid here; subclasses that have no input override
        // this.
        return inputView == null || validate(inputView.getText().toString());
    }

    void init() {
        setOrientation(VERTICAL);
        setLayoutTransition(new LayoutTransition());
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state; child states are restored from SavedState.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state; child states are saved into SavedState.
        dispatchFreezeSelfOnly(container);
    }

    public void configure(String validationType, int minLengthOfResponse, boolean fieldIsRequired) {
        // Validation type and minimum length are kept only for rows that have an input, while
        // required is stored for every row.
        if (inputView != null) {
            this.validationType = validationType;
            minLength = minLengthOfResponse;
            if ("phone".equalsIgnoreCase(validationType)) {
                // Each call with "phone" adds one more formatting watcher to the input.
                inputView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            }
        }
        required = fieldIsRequired;
    }

    public abstract Pair<String, String> getUrlParamAndValue();

    public int getImeOptions() {
        if (inputView != null) {
            return inputView.getImeOptions();
        }
        // 0 is returned here and in getInputType when there is no input view to ask.
        return 0;
    }

    public int getInputType() {
        if (inputView != null) {
            return inputView.getInputType();
        }
        return 0;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Children states are restored from the saved state container.
        SavedState savedState = (SavedState)state;
        // The cast needs state built by this class's onSaveInstanceState, or unwrapped from a
        // subclass Bundle. The super state is restored before the children.
        super.onRestoreInstanceState(savedState.getSuperState());

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View v = getChildAt(i);
            if (v != null) {
                // Each child reads its own entries back from the per-row container filled in
                // onSaveInstanceState.
                v.restoreHierarchyState(savedState.childStates);
            }
        }

        if (savedState.hasError) {
            setHasError(true);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The error flag is read from the error view's visibility, so it is true only while an
        // error is actually shown.
        boolean hasError = (errorView != null && errorView.getVisibility() == VISIBLE);
        Parcelable superState = super.onSaveInstanceState();

        // keep the error flag along with the super state
        SavedState savedState = new SavedState(superState, hasError);

        // save childview states
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View v = getChildAt(i);
            if (v != null) {
                // saveHierarchyState records the child and its descendants into this row's own
                // container, keyed by view id.
                v.saveHierarchyState(savedState.childStates);
            }
        }

        return savedState;
    }

    public void setErrorText(String error) {
        errorText = error;
        if (errorView != null) {
            errorView.setText(error);
        }
    }

    public void setHasError(boolean hasError) {

        if (errorView != null) {
            // GONE rather than INVISIBLE, so a hidden error takes no space. The layout transition
            // set in init animates the change.
            errorView.setVisibility(hasError ? VISIBLE : GONE);
        }

        if (inputView != null) {
            // The activated state marks the input while the error is on and is cleared when the
            // error is off.
            inputView.setActivated(hasError);

            // At most one watcher exists per row. It is created on the first error and stays until
            // the text validates.
            if (hasError && errorWatcher == null) {
                errorWatcher = new TextWatcher() {;
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Each edit is rechecked. Once it passes, the error is hidden and the
                        // watcher detaches and nulls the field, so a later error installs a fresh
                        // one.
                        if (validate(charSequence.toString())) {
                            setHasError(false);
                            inputView.removeTextChangedListener(this);
                            errorWatcher = null;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        // do nothing
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // do nothing
                    }
                };
                inputView.addTextChangedListener(errorWatcher);
            }
        }
    }

    public void setHint(String hint) {
        if (inputView != null) {
            inputView.setHint(hint);
        }
    }

    public void setImeOptions(int imeOptions) {
        if (inputView != null) {
            inputView.setImeOptions(imeOptions);
        }
    }

    public void setInputType(int inputType) {
        if (inputView != null) {
            inputView.setInputType(inputType);
        }
    }

    public void setLines(int lines) {
        if (inputView != null) {
            inputView.setLines(lines);
            // A single line also puts the input in single-line mode, with an ellipsis at the end
            // instead of wrapping.
            if (lines == 1) {
                inputView.setSingleLine();
                inputView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    public void setText(CharSequence text) {
        if (inputView != null) {
            inputView.setText(text);
        }
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }

    public abstract boolean validate(String str);

    static class SavedState extends BaseSavedState {
        SparseArray childStates;
        boolean hasError;

        /**
         * Constructor called from {@link FormRowView#onSaveInstanceState()}
         */
        SavedState(Parcelable superState, boolean hasError) {
            super(superState);
            this.hasError = hasError;
            childStates = new SparseArray();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The child states follow the super state, and the parcel constructor reads them back
            // in the same order.
            out.writeSparseArray(childStates);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        protected SavedState(Parcel in, ClassLoader classLoader) {
            super(in);
            // The class loader is passed so that Parcelable child states of app classes can be
            // rebuilt.
            childStates = in.readSparseArray(classLoader);
        }

        @SuppressWarnings("hiding")
        public static final Parcelable.ClassLoaderCreator<SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                // Without a given loader, null is passed on to readSparseArray.
                return createFromParcel(in, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
