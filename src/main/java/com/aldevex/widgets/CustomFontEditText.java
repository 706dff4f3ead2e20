/*
 * Replaces the typeface in the constructor after the superclass has applied the XML attributes.
 * The font family therefore always becomes default_font, while the bold or italic style from those
 * attributes stays.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.aldevex.R;

/**
 * An EditText drawn in the app's own font (res/font/default_font), as {@link CustomFontTextView} is for text.
 */
public class CustomFontEditText extends AppCompatEditText {

    public CustomFontEditText(Context context) {
        this(context, null);
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the themed EditText look for views inflated from XML.
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            // getTypeface can be null before any typeface is set, and then the style falls back to
            // normal.
            setTypeface(ResourcesCompat.getFont(context, R.font.default_font), getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
