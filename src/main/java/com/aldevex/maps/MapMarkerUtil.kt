/*
 * Draws listing markers from the brand's property theme list. getMarkerDrawable makes a small
 * coloured dot, and createMarkerIcon renders a price label into a bitmap; sizes are dp and sp
 * constants scaled by the display metrics.
 */
package com.aldevex.maps

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import app.brand.BrandConfig
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.ThemeItem

/**
 * Map marker images in the colours of the brand's property themes ("mraPropertyThemeList").
 */
object MapMarkerUtil {
    private const val MARKER_SIZE_DP = 12
    /**
     * Fallback colour when the brand's inactive theme gives no colour or gives 0.
     */
    private const val INACTIVE_COLOR = 0xFFA7A7A7.toInt()
    private const val PRICE_TEXT_SP = 12
    private const val PADDING_DP = 6

    /**
     * A round marker in the background colour of the theme [themeId], or of the inactive theme when [isInactive],
     * with its bounds set so it can be used as a compound drawable.
     */
    @JvmStatic
    fun getMarkerDrawable(resources: Resources, themeId: String?, isInactive: Boolean): Drawable {
        val themeList = BrandConfig.getInstance().getThemeList("mraPropertyThemeList")
        val color = if (isInactive) {
            // A stored colour of 0 counts as unset here, so the fallback is used.
            themeList?.getColor("Inactive MLS", ThemeItem.ColorType.BACKGROUND)?.takeIf { it != 0 } ?: INACTIVE_COLOR
        } else {
            // Looks first for a theme item whose id equals themeId, then uses themeId as a
            // theme-list key; with neither, colour 0 leaves the dot transparent. A found item with
            // colour 0 keeps 0, because only null falls back.
            themeList?.items?.values?.firstOrNull { it.id == themeId }?.getColor(ThemeItem.ColorType.BACKGROUND)
                ?: themeList?.getColor(themeId, ThemeItem.ColorType.BACKGROUND) ?: 0
        }
        // At density 2.625, 12 dp is 31.5 px, truncated to 31.
        val size = (MARKER_SIZE_DP * resources.displayMetrics.density).toInt()
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            // The bounds must be set for the drawable to show when it is passed as a compound
            // drawable.
            setBounds(0, 0, size, size)
        }
    }

    /**
     * The marker of one listing: its short price on a rounded label in the listing's theme colours, drawn in
     * [typeface] (the default typeface when null).
     */
    @JvmStatic
    fun createMarkerIcon(annotation: HomeAnnotation, typeface: Typeface?, resources: Resources): Bitmap {
        val metrics = resources.displayMetrics
        val padding = PADDING_DP * metrics.density
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.typeface = typeface ?: Typeface.DEFAULT
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, PRICE_TEXT_SP.toFloat(), metrics)
            color = annotation.getThemeColor(ThemeItem.ColorType.TEXT, false)
        }
        val text = annotation.shortPriceText ?: ""
        val fontMetrics = textPaint.fontMetrics
        // The label is the text plus padding on each side: at density 2 the padding is 12 px, so
        // 40 px of text gives 64 px. coerceAtLeast(1) keeps createBitmap from throwing on a zero
        // size.
        val width = (textPaint.measureText(text) + 2 * padding).toInt().coerceAtLeast(1)
        val height = (fontMetrics.descent - fontMetrics.ascent + 2 * padding).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = annotation.getThemeColor(ThemeItem.ColorType.BACKGROUND, false)
        }
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), padding, padding, backgroundPaint)
        // ascent is negative, so a baseline at padding - ascent puts the top of the tallest glyphs
        // padding below the top edge.
        canvas.drawText(text, padding, padding - fontMetrics.ascent, textPaint)
        return bitmap
    }
}
