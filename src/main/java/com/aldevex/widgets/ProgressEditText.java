/*
 * Wraps the first EditText child found at inflation and puts a clear button and an indeterminate
 * spinner in the same spot at its right edge. setLoading cross-fades between the two.
 * onFinishInflate must run before any other public method, because every one of them delegates to
 * the editText or clearButton it sets up. Search listeners are attached as SearchTextWatchers,
 * which use this view's handler and searchActive flag to debounce queries and to report when the
 * search is cleared.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.util.ViewUtils;

public class ProgressEditText extends RelativeLayout {

    /**
     * Shared with every SearchTextWatcher added through addSearchListener; they post delayed
     * searches here and cancel them by clearing all of its callbacks and messages.
     */
    Handler handler = new Handler();
    EditText editText;
    ProgressBar progressBar;
    ImageView clearButton;
    /**
     * True while the spinner, not the clear button, is the visible one; setLoading relies on it so
     * it never cross-fades twice in a row.
     */
    boolean showingProgress;
    /**
     * Written only by SearchTextWatcher; set while the text has at least three characters, so that
     * dropping below that fires onSearchCleared only once.
     */
    boolean searchActive;

    public interface SearchListener {
        void onSearchCleared();
        void onSearch(String query);
    }

    public ProgressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the clear button vertically centred at the right edge, in the same slot as the
     * spinner. Its default click empties the text, which also reaches any SearchTextWatcher as a
     * text change.
     */
    private void createClearButton() {
        clearButton = new ImageView(getContext());
        clearButton.setScaleType(ImageView.ScaleType.CENTER);
        clearButton.setImageResource(R.drawable.edit_text_clear_button);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        clearButton.setLayoutParams(layoutParams);
        int clearPadding = getResources().getDimensionPixelSize(R.dimen.clear_padding);
        // The margin is set after setLayoutParams but still applies, because the same params
        // object is held by the button.
        layoutParams.rightMargin = getRightMargin();
        clearButton.setPadding(clearPadding, clearPadding, clearPadding, clearPadding);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    /**
     * Builds a square spinner of progress_dimension, right aligned like the clear button. It
     * starts GONE, which matches showingProgress starting false.
     */
    private void createProgressBar() {
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);

        int progressDimension = getResources().getDimensionPixelSize(R.dimen.progress_dimension);
        LayoutParams layoutParams = new LayoutParams(progressDimension, progressDimension);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.rightMargin = getRightMargin();
        progressBar.setLayoutParams(layoutParams);

        int paddingDimension = getResources().getDimensionPixelSize(R.dimen.progress_padding);
        progressBar.setPadding(paddingDimension, paddingDimension, paddingDimension, paddingDimension);

        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
        if (indeterminateDrawable != null) {
            int color = androidx.core.content.ContextCompat.getColor(getContext(), R.color.primary_color);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            // Keeps the primary colour's RGB but uses alpha 220 out of 255, so the tinted spinner
            // is slightly translucent.
            indeterminateDrawable.setColorFilter(Color.argb(220, red, green, blue), PorterDuff.Mode.SRC_ATOP);
        }
        progressBar.setVisibility(View.GONE);
    }

    private int getRightMargin() {
        return getResources().getDimensionPixelSize(R.dimen.small_padding);
    }

    public void addSearchListener(SearchListener searchListener) {
        editText.addTextChangedListener(new SearchTextWatcher(this, searchListener));
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it fades out whichever control is
     * showing and fades in the other, then records the new state.
     */
    public void setLoading(boolean enabled) {

        if (enabled == showingProgress) {
            return;
        }

        if (enabled) {
            ViewUtils.crossFade(clearButton, progressBar);
        } else {
            ViewUtils.crossFade(progressBar, clearButton);
        }
        showingProgress = enabled;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * Finds the first EditText child and throws if there is none. It then widens that child's
     * right padding so typed text stops short of the controls, and finally adds the two overlay
     * views.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int currentLeft;
        int currentTop;
        int currentRight;
        int currentBottom;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                editText = (EditText)child;
                break;
            }
        }
        if (editText == null) {
            throw new RuntimeException("ProgressEditText must wrap an EditText");
        }

        // Shrink the editText to make room for progress
        currentLeft = editText.getPaddingLeft();
        currentTop = editText.getPaddingTop();
        // The right padding is replaced with the spinner's size, not added to the existing
        // padding, so any right padding set in XML is lost.
        currentRight = getResources().getDimensionPixelSize(R.dimen.progress_dimension);
        currentBottom = editText.getPaddingBottom();
        editText.setPadding(currentLeft, currentTop, currentRight, currentBottom);

        // The controls are added only after the padding change; the clear button is added last, so
        // it is drawn above the spinner where both occupy the slot.
        createProgressBar();
        addView(progressBar);
        createClearButton();
        addView(clearButton);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * Replaces the listener set in createClearButton, so the button no longer empties the text
     * unless the new listener does so.
     */
    public void setClearButtonClickListener(View.OnClickListener onClickListener) {
        clearButton.setOnClickListener(onClickListener);
    }
}
