/*
 * Adds an EditText for material text fields that makes the soft keyboard show the editor action
 * key, even where the framework would normally ask for no enter action.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.google.android.material.textfield.TextInputEditText;

public class TextInputActionEditText extends TextInputEditText {

    public TextInputActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clears the IME_FLAG_NO_ENTER_ACTION flag so the keyboard shows the editor action.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // The mask is ANDed in after super has filled outAttrs, so every other imeOptions bit,
        // such as the action id, is kept.
        outAttrs.imeOptions &= 0xbfffffff;
        return inputConnection;
    }
}
