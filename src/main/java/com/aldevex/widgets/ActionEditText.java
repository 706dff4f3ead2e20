/*
 * An edit text that keeps the keyboard's enter action enabled and reports back key releases to an
 * optional ActionListener while the keyboard is open, without consuming them.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class ActionEditText extends AppCompatEditText {

    private ActionListener imeListener;

    public ActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        int options = outAttrs.imeOptions;
        // The flag is cleared after the superclass fills outAttrs, so it overrides a
        // no-enter-action setting from XML or from the superclass.
        options &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        outAttrs.imeOptions = options;
        return connection;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only the release is reported, so one press calls onBack once; returning the superclass's
        // result leaves normal back handling in place.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(imeListener != null) {
                imeListener.onBack(this);
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setImeListener(ActionListener imeListener) {
        this.imeListener = imeListener;
    }

    public interface ActionListener {
        public void onBack(View view);
    }
}
