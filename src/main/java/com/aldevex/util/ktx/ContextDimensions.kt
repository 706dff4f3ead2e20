/*
 * Converts dp to pixels with the display metrics; 16 dp at density 2 gives 32.
 */
package com.aldevex.util.ktx

import android.content.Context
import android.util.TypedValue

fun Context.dpToPx(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
}
