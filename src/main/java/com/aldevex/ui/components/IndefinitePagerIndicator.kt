/*
 * Draws a centred row of dots, one per adapter item, and redraws when the attached pager selects a
 * page. attachViewPager moves the page callback from any earlier pager to the new one and takes
 * its current item, so only one pager drives the dots at a time.
 */
package com.aldevex.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * A row of page dots under an image pager: one dot per page, the current page's dot drawn opaque
 * and the others faded. attachViewPager follows the pager's selected page.
 */
class IndefinitePagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = context.resources.displayMetrics.density
    /**
     * Radius and spacing are given in dp and converted to pixels through the display density.
     */
    private val dotRadius = 3 * density
    private val dotSpacing = 8 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    private var viewPager: ViewPager2? = null
    private var selectedPage = 0

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            selectedPage = position
            invalidate()
        }
    }

    fun attachViewPager(viewPager: ViewPager2?) {
        this.viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        this.viewPager = viewPager
        selectedPage = viewPager?.currentItem ?: 0
        viewPager?.registerOnPageChangeCallback(pageChangeCallback)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = viewPager?.adapter?.itemCount ?: 0
        // No pager, no adapter or a single page draws nothing.
        if (count < 2) return
        // The distance from the first dot's centre to the last. For example, 3 dots at density 1
        // give 2 × (6 + 8) = 28 px, so the first dot sits 14 px left of the middle.
        val rowWidth = (count - 1) * (2 * dotRadius + dotSpacing)
        var x = width / 2f - rowWidth / 2f
        val y = height / 2f
        for (i in 0 until count) {
            paint.alpha = if (i == selectedPage) 255 else 110
            canvas.drawCircle(x, y, dotRadius, paint)
            x += 2 * dotRadius + dotSpacing
        }
    }
}
