/*
 * A clickable text span that passes its stored string to a callback when tapped. Both the string
 * and the callback are fixed at construction, and with a null callback a tap does nothing.
 */
package com.aldevex.widgets;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableTextSpan extends ClickableSpan {

    public interface OnSpanClickListener {
        void onSpanClick(String text);
    }

    private String text;
    private OnSpanClickListener listener;

    public ClickableTextSpan(String text, OnSpanClickListener listener) {
        super();
        this.text = text;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if(listener != null) {
            listener.onSpanClick(text);
        }
    }
}
