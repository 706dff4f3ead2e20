/*
 * Sets the font once in the constructor, after the XML attributes are applied. Every setText call
 * then goes through an override that chooses between plain text and HTML. Both the XML text
 * attribute and later calls from code pass through that override.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;
import androidx.core.content.res.ResourcesCompat;

import com.aldevex.R;

/**
 * A TextView drawn in the app's own font (res/font/default_font), keeping the style (bold,
 * italic) its attributes ask for; text the app gives as HTML markup is shown formatted.
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        // textViewStyle keeps the theme's default TextView styling for views inflated from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            Typeface font = ResourcesCompat.getFont(context, R.font.default_font);
            // Keeps the style the attributes set; with no typeface yet, the text is drawn in
            // normal style.
            setTypeface(font, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }

    /** Text with markup (a suggestion's bold match, a listing's bold status) is shown formatted. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only a plain String containing "</" is parsed. "<b>Sold</b> 3 beds" shows "Sold" in
        // bold, while "a < b", or text already styled as a Spanned, is shown as given. Any String
        // with a closing tag is parsed as markup, including its other angle brackets.
        super.setText(text instanceof String && ((String) text).contains("</")
                ? HtmlCompat.fromHtml((String) text, HtmlCompat.FROM_HTML_MODE_LEGACY) : text, type);
    }
}
