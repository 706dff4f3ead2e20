/*
 * Extension helpers that find an Activity's content root view and ask it whether the soft keyboard
 * is showing.
 */
package com.aldevex.util.ktx

import android.app.Activity
import android.view.View
import androidx.annotation.AnyThread
import androidx.annotation.CheckResult

@AnyThread
fun Activity.getContentView(): View {
    return findViewById(android.R.id.content)
}

@CheckResult
@AnyThread
fun Activity.isKeyboardVisible(): Boolean {
    return getContentView().isKeyboardVisible()
}
