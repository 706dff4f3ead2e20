package com.aldevex.maps

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import app.brand.BrandConfig
import com.aldevex.search.ThemeItem

/**
 * Map marker images in the colours of the brand's property themes ("mraPropertyThemeList").
 */
object MapMarkerUtil {
    private const val MARKER_SIZE_DP = 12
    private const val INACTIVE_COLOR = 0xFFA7A7A7.toInt()

    /**
     * A round marker in the background colour of the theme [themeId], or of the inactive theme when [isInactive],
     * with its bounds set so it can be used as a compound drawable.
     */
    @JvmStatic
    fun getMarkerDrawable(resources: Resources, themeId: String?, isInactive: Boolean): Drawable {
        val themeList = BrandConfig.getInstance().getThemeList("mraPropertyThemeList")
        val color = if (isInactive) {
            themeList?.getColor("Inactive MLS", ThemeItem.ColorType.BACKGROUND)?.takeIf { it != 0 } ?: INACTIVE_COLOR
        } else {
            themeList?.items?.values?.firstOrNull { it.id == themeId }?.getColor(ThemeItem.ColorType.BACKGROUND)
                ?: themeList?.getColor(themeId, ThemeItem.ColorType.BACKGROUND) ?: 0
        }
        val size = (MARKER_SIZE_DP * resources.displayMetrics.density).toInt()
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            setBounds(0, 0, size, size)
        }
    }
}
