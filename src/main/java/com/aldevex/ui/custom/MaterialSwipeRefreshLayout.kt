/*
 * Swipe-to-refresh container whose progress indicator gets a pill-shaped Material background that
 * follows the layout's elevation. The first RecyclerView child drives the refresh gesture:
 * canScrollVertically defers to it. A scroll listener, added when such a child is attached and
 * removed when it is detached, copies the child's scroll offsets onto this layout.
 */
package com.aldevex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

class MaterialSwipeRefreshLayout(context: Context, attrs: AttributeSet?) :
    SwipeRefreshLayout(context, attrs) {

    /**
     * Starts at elevation 30; setElevation later overwrites it so the overlay tint tracks the
     * view.
     */
    private val shapeDrawable = MaterialShapeDrawable.createWithElevationOverlay(context, 30f)

    init {
        val shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setAllCornerSizes(ShapeAppearanceModel.PILL)
            .build()
        shapeDrawable.shapeAppearanceModel = shapeAppearanceModel

        // first throws NoSuchElementException if the base layout has no ImageView child by
        // construction time.
        children.first { it is ImageView }.background = shapeDrawable
    }

    override fun canScrollVertically(direction: Int): Boolean {
        val line = children.firstOrNull { it is RecyclerView }

        // Returns false in either direction when no RecyclerView child exists.
        val scrollableLine = line?.canScrollVertically(direction) ?: false

        return scrollableLine
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            scrollY = recyclerView.scrollY
            scrollX = recyclerView.scrollX
        }
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)

        if (child is RecyclerView) {
            child.addOnScrollListener(scrollListener)
        }
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)

        if (child is RecyclerView) {
            child.removeOnScrollListener(scrollListener)
        }
    }

    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)

        shapeDrawable.elevation = elevation
    }
}
