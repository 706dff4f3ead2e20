/*
 * Shows text in a TextSwitcher, with an indeterminate spinner beside it that is sized to the text
 * height. New text slides in and the old text slides out. The constructor reads text, size,
 * colours and the loading flag from styled attributes, then init inflates the layout, applies them
 * and sets the loading state. The text field remembers only text set while the spinner is hidden,
 * so switching loading off restores it. Colour and size setters write to both TextViews inside the
 * switcher.
 */
package com.aldevex.widgets;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.aldevex.R;

/**
 * A view that shows an indeterminate progress spinner next to some text and
 * animates the text when it changes.
 *
 * Use the {@link #setText(CharSequence)} and {@link #setIsLoading(boolean) setIsLoading} methods to
 * switch the text displayed and show the progress spinner.
 */

public class ProgressTextView extends LinearLayout {
    /**
     * Both are looked up from the inflated layout in init; the null checks elsewhere cover calls
     * made before init has run.
     */
    protected TextSwitcher textSwitcher;
    protected ProgressBar progressSpinner;
    /**
     * Holds the last text set while not loading, or the XML text. setIsLoading shows this value
     * again.
     */
    private CharSequence text;
    private float textSize;
    private int textColor;
    private int progressColor;

    public ProgressTextView(Context context) {
        this(context, null,R.attr.progressTextViewStyle);
    }

    /**
     * Applies textColor to both switcher children and also tints the spinner with it. That
     * overwrites progressColor, which is why init tints the spinner again afterwards.
     */
    private void applyTextColors() {
        TextView tv = findViewById(R.id.original_text);
        tv.setTextColor(textColor);
        tv = findViewById(R.id.loading_text);
        tv.setTextColor(textColor);
        setProgressColor(textColor);
    }

    private void applyTextSize() {
        TextView tv = findViewById(R.id.original_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        tv = findViewById(R.id.loading_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }

    private void setProgressColor(int color) {
        if (progressSpinner != null) {
            Drawable progressDrawable = progressSpinner.getIndeterminateDrawable();
            if (progressDrawable != null) {
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // Uses alpha 195 out of 255 with SRC_IN, so the spinner's shape keeps its outline
                // but takes the given colour, partly translucent.
                progressDrawable.setColorFilter(Color.argb(195,r,g,b), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs,R.attr.progressTextViewStyle);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();

        // Values come from the call site's attributes first, then from the defStyle theme
        // attribute; when neither sets a value, the defaults here apply.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressTextView, defStyle, 0);
            text = a.getText(R.styleable.ProgressTextView_android_text);
            textSize = a.getDimension(R.styleable.ProgressTextView_android_textSize, resources.getDimension(R.dimen.normal_text_size));
            textColor = a.getColor(R.styleable.ProgressTextView_android_textColor, androidx.core.content.ContextCompat.getColor(context,R.color.default_text));
            // Falls back to the text colour just resolved, so an unset progressColor makes the
            // spinner match the text.
            progressColor = a.getColor(R.styleable.ProgressTextView_progressColor,textColor);
        boolean isLoading = a.getBoolean(R.styleable.ProgressTextView_isLoading,false);
        a.recycle();

        init(context, isLoading);
    }

    protected void init(Context context, boolean isLoading) {
        // Sets the text on original_text directly instead of through setText, so the first
        // appearance does not animate.
        inflate(context, R.layout.widget_progress_text_view, this);
        textSwitcher = findViewById(R.id.text_switcher);
        progressSpinner = findViewById(R.id.progress_spinner);
        ((TextView)findViewById(R.id.original_text)).setText(text);
        applyTextColors();
        applyTextSize();
        // Runs after applyTextColors because that call tints the spinner with textColor; reversing
        // the order would lose a distinct progressColor.
        setProgressColor(progressColor);

        // With false, new text enters from the right and old text leaves to the left.
        Animation in = AnimationUtils.makeInAnimation(context, false);
        Animation out = AnimationUtils.makeOutAnimation(context, false);
        textSwitcher.setInAnimation(in);
        textSwitcher.setOutAnimation(out);

        // only animate layout changes caused by appearing children
        LayoutTransition transition = new LayoutTransition();
        transition.disableTransitionType(LayoutTransition.CHANGING);
        transition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transition.disableTransitionType(LayoutTransition.APPEARING);
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        textSwitcher.setLayoutTransition(transition);

        setIsLoading(isLoading);
    }

    /**
     * Spinner visibility changes before setText, so setText sees the new state. For example,
     * updateLoading(true, "Saving") shows "Saving" but leaves text unchanged; a later
     * setIsLoading(false) hides the spinner and shows the stored text again.
     */
    public void updateLoading(boolean isLoading, CharSequence text) {
        if (progressSpinner != null) {
            progressSpinner.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        setText(text);
    }

    /**
     * The size is in pixels; applyTextSize passes it with COMPLEX_UNIT_PX to both TextViews.
     */
    public void setTextSizePx(int index, int size) {
        textSize = size;
        applyTextSize();
    }

    /**
     * Makes the spinner a square whose side equals the switcher's measured height. setLayoutParams
     * requests another layout, so the new size takes effect on the following pass.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        if ((progressSpinner != null) && (textSwitcher != null)) {
            ViewGroup.LayoutParams lp = progressSpinner.getLayoutParams();
            lp.width = textSwitcher.getMeasuredHeight();
            lp.height = textSwitcher.getMeasuredHeight();
            progressSpinner.setLayoutParams(lp);
        }
    }

    public void setIsLoading(boolean isLoading) {
        // Re-sends the text from the XML attribute or the last text set while not loading.
        updateLoading(isLoading, text);
    }

    /**
     * Text set while not loading is kept, so setIsLoading later restores it; a loading text is not.
     */
    public void setText(CharSequence text) {
        if (textSwitcher != null) {
            textSwitcher.setText(text);
        }
        // Only text set while the spinner is hidden is stored, which keeps loading messages from
        // replacing the text restored later.
        if (progressSpinner == null || progressSpinner.getVisibility() != View.VISIBLE) {
            this.text = text;
        }
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        applyTextColors();
    }
}
