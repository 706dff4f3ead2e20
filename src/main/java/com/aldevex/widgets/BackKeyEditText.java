/*
 * An ActionEditText that consumes the back key before the keyboard sees it and reports its release
 * to a BackKeyListener.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class BackKeyEditText extends ActionEditText {

    private BackKeyListener listener;

    public BackKeyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackKeyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(listener != null && event.getAction() == KeyEvent.ACTION_UP) {
                listener.onBackKey();
            }
            // Returning true for both press and release ends back handling here, so the
            // superclass's ActionListener is not called for back.
            return true;
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setListener(BackKeyListener listener) {
        this.listener = listener;
    }

    public interface BackKeyListener {
        public void onBackKey();
    }
}
