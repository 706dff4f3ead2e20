/*
 * Exposes a Checkable layout whose checked flag is mirrored into a CheckedTextView child found
 * after inflation, so the layout is checked as a whole while the child draws the mark.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

public class CheckableLayout extends LinearLayout implements Checkable {

    private CheckedTextView checkedTextView;
    private boolean checked;

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are searched, and when several are CheckedTextView the last one
        // wins. A layout without one fails here at inflation instead of on the first setChecked or
        // toggle.
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof CheckedTextView) {
                checkedTextView = (CheckedTextView) child;
            }
        }
        if (checkedTextView == null) {
            throw new IllegalStateException("CheckableLayout requires a Checkbox child view!");
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        checkedTextView.setChecked(checked);
    }

    @Override
    public void toggle() {
        checked = !checked;
        checkedTextView.setChecked(checked);
    }

}
