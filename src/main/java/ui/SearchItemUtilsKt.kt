@file:JvmName("SearchItemUtilsKt")

package ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import app.brand.BrandConfig
import com.aldevex.R
import com.aldevex.apis.MraSearchItem
import com.aldevex.search.HomeOptions
import com.aldevex.search.ThemeItem
import com.aldevex.util.DrawableUtil

private val MraSearchItem.statusBackgroundColor: Int
    get() {
        // Text that lists MLS numbers never gets a status color.
        if (getDisplayString()?.contains("MLS #s") != true) {
            val propertyThemeList = BrandConfig.getInstance().getThemeList("mraPropertyThemeList")
            if (propertyThemeList != null) {
                return propertyThemeList.getColor(
                    status,
                    ThemeItem.ColorType.BACKGROUND
                )
            }
        }
        // Transparent means no color, and getStatusDrawable then returns null.
        return Color.TRANSPARENT
    }

/**
 * The current-location entry never counts as a default item, even when flagged default.
 */
val MraSearchItem.isDefaultSearchItem: Boolean
    get() = isDefault && type != HomeOptions.SearchItem.CURRENT_LOCATION

fun MraSearchItem.getStatusDrawable(context: Context): Drawable? {
    val backgroundColor = statusBackgroundColor
    // A drawable is made only when there is a status text and a real color for it.
    return if (!TextUtils.isEmpty(status) && backgroundColor != Color.TRANSPARENT) {
        DrawableUtil.getTintedDrawable(
            context,
            R.drawable.bg_suggestion_row_status,
            backgroundColor
        )
    } else {
        null
    }
}
