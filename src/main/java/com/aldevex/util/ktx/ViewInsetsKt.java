/*
 * Static entry point that passes its arguments unchanged to KeyboardInsets.applyKeyboardInsets.
 */
package com.aldevex.util.ktx;

import android.view.View;

public class ViewInsetsKt {

    public static void applyKeyboardInsets(View view, boolean applyMargin, boolean applyPadding) {
        KeyboardInsets.applyKeyboardInsets(view, applyMargin, applyPadding);
    }
}
