package com.aldevex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.view.ViewCompat;

import com.aldevex.R;

/**
 * This class can be used to create an AutoCompleteTextView that behaves more like a Spinner meaning
 * that the dropdown of "suggestions" will appear when the view is tapped or focused even if there
 * is existing text in the editText
 */
public class InstantAutoCompleteView extends AppCompatAutoCompleteTextView {

    public InstantAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCompoundDrawables(context, attrs);
    }

    public InstantAutoCompleteView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        applyCompoundDrawables(context, attrs);
    }

    /**
     * Attempts to apply RTL support for compound drawables
     */
    private void applyCompoundDrawables(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            // Direction-neutral start and end drawables are read here and mapped to left and right
            // by hand.
            TypedArray array = getContext().obtainStyledAttributes(attributeSet, R.styleable.InstantAutoCompleteView);
            Drawable left = array.getDrawable(R.styleable.InstantAutoCompleteView_drawableStartCompat);
            Drawable right = array.getDrawable(R.styleable.InstantAutoCompleteView_drawableEndCompat);
            // The direction is read during construction, so a layout direction that changes later
            // is not reflected in the drawables.
            boolean rtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
            setCompoundDrawablesWithIntrinsicBounds(rtl ? right : left, null, rtl ? left : right, null);
            array.recycle();
        }
    }

    @Override
    public boolean enoughToFilter() {
        // also filter when no text has been entered
        return TextUtils.isEmpty(getText()) || super.enoughToFilter();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);

        // let the enter key trigger the IME action
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;

        return ic;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getAdapter() != null) {
            // Filters on the current text as soon as focus arrives, so the dropdown opens without
            // typing, like a Spinner.
            performFiltering(getText(), 0);
        }
    }
}
