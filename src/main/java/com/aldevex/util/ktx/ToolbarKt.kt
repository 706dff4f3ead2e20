/*
 * Returns the toolbar's first direct child that is a TextView, or null when there is none.
 */
package com.aldevex.util.ktx

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children

val Toolbar.titleTextView: TextView?
    get() {
        children.forEach {
            if (it is TextView) {
                return it
            }
        }

        return null
    }
