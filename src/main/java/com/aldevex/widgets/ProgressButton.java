/*
 * Implements a button with a loading state: a RelativeLayout inflates a Button, a TextSwitcher
 * that changes the label and a spinner drawn above the button. The constructor reads text, size,
 * colour, padding, background and the starting loading state from attributes and passes them to
 * initViews. While the spinner is hidden, setText records the label, and setIsLoading reuses that
 * label, so leaving the loading state brings it back. Clicks and enabled state go to the inner
 * button.
 */
package com.aldevex.widgets;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldevex.R;

public class ProgressButton extends RelativeLayout {

    private Button button;
    private TextSwitcher textSwitcher;
    private ProgressBar progressBar;
    private CharSequence text;

    private int progressColor;
    private int textColor;

    private float textSize;

    public ProgressButton(Context context, AttributeSet attrs) {
        // Uses progressTextViewStyle as the default style attribute.
        this(context, attrs, R.attr.progressTextViewStyle);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = context.getResources();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressTextView, defStyleAttr, 0);

        text = a.getText(R.styleable.ProgressTextView_android_text);
        // Without XML values, the size falls back to the normal text size and the colour to the
        // default text colour.
        textSize = a.getDimension(R.styleable.ProgressTextView_android_textSize, res.getDimension(R.dimen.normal_text_size));
        textColor = a.getColor(R.styleable.ProgressTextView_android_textColor, ContextCompat.getColor(context, R.color.default_text));
        progressColor = a.getColor(R.styleable.ProgressTextView_progressColor, textColor);

        boolean isLoading = a.getBoolean(R.styleable.ProgressTextView_isLoading, false);

        // The padding attribute becomes the inner button's padding on all four sides; when it is
        // absent the value is 0 and the padding is left alone.
        float buttonMarginVertical = a.hasValue(R.styleable.ProgressTextView_android_padding) ?
                a.getDimension(R.styleable.ProgressTextView_android_padding, 0) : 0f;

        Drawable bg = a.hasValue(R.styleable.ProgressTextView_buttonBackground) ?
                a.getDrawable(R.styleable.ProgressTextView_buttonBackground) : null;

        boolean hideShadow = a.getBoolean(R.styleable.ProgressTextView_hideShadow, false);

        // Zeroes the container's own padding, so the padding attribute affects only the inner
        // button.
        setPadding(0, 0, 0, 0);

        a.recycle();

        initViews(context, isLoading, hideShadow, (int) buttonMarginVertical, bg);
    }


    /**
     * Both switcher texts and the spinner get textColor.
     */
    private void applyTextColors() {
        TextView original = findViewById(R.id.original_text);
        original.setTextColor(textColor);
        TextView newText = findViewById(R.id.loading_text);
        newText.setTextColor(textColor);

        setProgressColor(textColor);
    }

    private void applyTextSize() {
        TextView original = findViewById(R.id.original_text);
        original.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        TextView newText = findViewById(R.id.loading_text);
        newText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void setProgressColor(int color) {
        if (progressBar != null) {
            Drawable d = progressBar.getIndeterminateDrawable();
            if (d != null) {
                // Uses alpha 195 of 255 with the colour's RGB; SRC_IN replaces the drawable's
                // colour but keeps its shape.
                d.setColorFilter(Color.argb(195, Color.red(color), Color.green(color), Color.blue(color)), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    protected void initViews(Context context, boolean startLoading, boolean hideShadow, int padding, Drawable bg) {
        RelativeLayout.inflate(context, R.layout.widget_progress_button, this);

        // The spinner must be found before applyTextColors, because setProgressColor does nothing
        // while progressBar is null.
        textSwitcher = findViewById(R.id.text_switcher);
        progressBar = findViewById(R.id.progress_spinner);
        button = findViewById(R.id.button);

        if (bg != null) {
            button.setBackground(bg);
        }
        if (padding > 0) {
            button.setPadding(padding, padding, padding, padding);
        }
        if (hideShadow) {
            // Removes the vertical margins that leave room for the button's shadow.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
        }

        TextView original = findViewById(R.id.original_text);
        // Sets the XML text directly on the first switcher child, with no switch animation.
        original.setText(text);

        applyTextColors();
        applyTextSize();

        // With false, the new text slides in from the right and the old text slides out to the
        // left.
        Animation in = AnimationUtils.makeInAnimation(context, false);
        Animation out = AnimationUtils.makeOutAnimation(context, false);
        textSwitcher.setInAnimation(in);
        textSwitcher.setOutAnimation(out);

        // Only CHANGE_APPEARING stays enabled, so only appearing views animate the layout changes
        // of the others.
        LayoutTransition a = new LayoutTransition();
        a.disableTransitionType(LayoutTransition.CHANGING);
        a.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        a.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        a.disableTransitionType(LayoutTransition.APPEARING);
        a.disableTransitionType(LayoutTransition.DISAPPEARING);
        textSwitcher.setLayoutTransition(a);

        // Applies the starting state, which also passes the stored text through the switcher.
        setIsLoading(startLoading);

        // Correct z-ordering
        progressBar.setElevation(getResources().getDimension(R.dimen.above_button_elevation));
        textSwitcher.setElevation(getResources().getDimension(R.dimen.above_button_elevation));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Goes to the inner button; the container itself gets no listener.
        button.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public void setTextColor(int color) {
        textColor = color;
        applyTextColors();
    }

    public void setLoadingState(boolean isVisible, CharSequence text) {
        // The spinner's visibility changes before setText, which makes setText see the new state;
        // for example, (true, "Saving") keeps the stored label, while (false, "Save") stores
        // "Save".
        if (progressBar != null) progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        setText(text);
    }

    public void setText(CharSequence text) {
        if (textSwitcher != null) {
            textSwitcher.setText(text);
        }
        // Text set while not loading is kept, so setIsLoading later restores it; a loading text is not.
        if (progressBar == null || progressBar.getVisibility() != View.VISIBLE) {
            this.text = text;
        }
        // Asks for a redraw after the switcher and stored text have changed.
        invalidate();
    }

    public void setIsLoading(boolean isLoading) {
        // Uses the text captured from XML or the last text set while not loading.
        setLoadingState(isLoading, text);
    }

    public void setTextTypeface(Typeface newTypeface, int style) {
        // Changes both switcher children, whichever is showing. A null typeface keeps the current
        // one and changes only the style.
        View v1 = textSwitcher.getChildAt(0);
        if (v1 != null && v1 instanceof TextView) {
            ((TextView) v1).setTypeface(newTypeface == null ? ((TextView) v1).getTypeface() : newTypeface, style);
        }
        View v2 = textSwitcher.getChildAt(1);
        if (v2 != null && v2 instanceof TextView) {
            ((TextView) v2).setTypeface(newTypeface == null ? ((TextView) v2).getTypeface() : newTypeface, style);
        }
    }

}
