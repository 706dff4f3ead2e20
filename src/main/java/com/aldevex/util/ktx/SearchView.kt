/*
 * Extension helpers that find an AppCompat SearchView's inner child views by their library ids.
 * They restyle its icons, margins and close button, and bind search configuration from the system
 * SearchManager. Each lookup returns null when the layout has no view with that id, and every
 * caller then skips that step.
 */
package com.aldevex.util.ktx

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.aldevex.R
import com.segment.analytics.internal.Utils

/**
 * The icon and edit-frame casts assume LinearLayout parameters and throw ClassCastException for
 * any other type.
 */
fun SearchView.clearInnerMargins() {
    getSearchIcon()?.let { searchIcon ->
        (searchIcon.layoutParams as LinearLayout.LayoutParams).let { params ->
            params.marginStart = 0
            // Replaces the icon's width with a fixed button width so it keeps a constant tap area
            // once its margin is removed.
            params.width = resources.getDimensionPixelOffset(R.dimen.default_button_width)
            // Assigning the parameters back requests a new layout, which makes the changed margins
            // take effect.
            searchIcon.layoutParams = params
        }
    }
    // Keeps the top and bottom padding, sets start padding to zero and end padding to the small
    // padding dimension.
    getVoiceButton()?.let { voiceButton ->
        voiceButton.setPadding(0, voiceButton.paddingTop, voiceButton.resources.getDimensionPixelOffset(R.dimen.small_padding), voiceButton.paddingBottom)
    }
    getEditFrame()?.let { editFrame ->
        (editFrame.layoutParams as LinearLayout.LayoutParams).let { params ->
            params.marginEnd = 0
            params.marginStart = 0
            editFrame.layoutParams = params
        }
    }
}

/**
 * Tint all the SearchView Icons with the color from the passed in resource id.
 */
fun SearchView.tintIcons(@ColorRes colorRes: Int) {
    // Resolves the color resource once; the three icon drawables are tinted with it and the query
    // hint text takes the same color.
    val color = ContextCompat.getColor(context, colorRes)
    getSearchIcon()?.drawable?.setTint(color)
    getVoiceButton()?.drawable?.setTint(color)
    getCloseButton()?.drawable?.setTint(color)
    getSearchTextView()?.setHintTextColor(color)
}

fun SearchView.getCloseButton(): ImageView? {
    return findViewById(androidx.appcompat.R.id.search_close_btn)
}

fun SearchView.getEditFrame(): LinearLayout? {
    return findViewById(androidx.appcompat.R.id.search_edit_frame)
}

fun SearchView.getSearchIcon(): ImageView? {
    return findViewById(androidx.appcompat.R.id.search_mag_icon)
}

fun SearchView.getSearchTextView(): AppCompatAutoCompleteTextView? {
    return findViewById(androidx.appcompat.R.id.search_src_text)
}

fun SearchView.getVoiceButton(): ImageView? {
    return findViewById(androidx.appcompat.R.id.search_voice_btn)
}

fun SearchView.setCloseIcon(@DrawableRes iconRes: Int) {
    getCloseButton()?.setImageResource(iconRes)
}

fun SearchView.attachSearchableInfo(activity: Activity?) {
    // The safe cast yields null for anything other than a SearchManager. Searchable info is set
    // only when the manager returns it for the activity's component, and otherwise the view is
    // left unchanged.
    val manager: SearchManager? = Utils.getSystemService<Any>(context, Context.SEARCH_SERVICE) as? SearchManager
    manager?.getSearchableInfo(activity?.componentName)?.let { searchableInfo ->
        setSearchableInfo(searchableInfo)
    }
}
