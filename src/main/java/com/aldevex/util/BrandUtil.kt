/*
 * True unless the app runs under either of two listed package names.
 */
package com.aldevex.util

import android.content.Context

fun isStandardBrand(context: Context): Boolean {
    return context.packageName != "com.aldevex.homespotter"
            && context.packageName != "com.aldevex.crmls";
}
