/*
 * Reads up to four compound drawables from custom compat attributes and attaches them to the
 * button at their intrinsic sizes, mapping start and end onto left and right by the layout
 * direction seen at construction. Both constructors route through the same helper, so inflation
 * with or without a default style attribute behaves alike.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.aldevex.R;

/**
 * Custom Button implementation that supports compound drawables
 */
public class VectorDrawableButton extends AppCompatButton {

    public VectorDrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCompoundDrawables(context, attrs);
    }

    public VectorDrawableButton(final Context context, final AttributeSet attrs,
                                final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCompoundDrawables(context, attrs);
    }

    /**
     * Apply compound drawables from the proper compat resource
     *
     * @param context context
     * @param attrs   attribute set
     */
    private void applyCompoundDrawables(final Context context, final AttributeSet attrs) {
        // Without an attribute set nothing is read and the button's compound drawables are left
        // untouched.
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.VectorDrawableButton);
            final Drawable cdStart = typedArray
                    .getDrawable(R.styleable.VectorDrawableButton_drawableStartCompat);
            final Drawable cdEnd = typedArray.getDrawable(R.styleable.VectorDrawableButton_drawableEndCompat);
            final Drawable cdTop = typedArray.getDrawable(R.styleable.VectorDrawableButton_drawableTopCompat);
            final Drawable cdBottom = typedArray.getDrawable(R.styleable.VectorDrawableButton_drawableBottomCompat);
            final boolean isRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
            // Attributes that are not set yield null, leaving that side empty; in right-to-left
            // layout the start drawable lands on the right, so a start icon with no end icon gives
            // (null, top, icon, bottom).
            setCompoundDrawablesWithIntrinsicBounds(isRtl ? cdEnd : cdStart, cdTop, isRtl ? cdStart : cdEnd, cdBottom);
            typedArray.recycle();
        }
    }
}
