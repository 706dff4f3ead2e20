package com.aldevex.util.ktx

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/**
 * Sets the view's scroll-change listener, replacing any listener set the same way before.
 */
fun ExtendedFloatingActionButton.shrinkOnRecyclerViewScroll(recyclerView: RecyclerView) {
    recyclerView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
        onRecyclerViewScrolled(recyclerView, this, v, scrollX, scrollY, oldScrollX, oldScrollY)
    }
}

/**
 * Method will be called when recyclerView scrolls, shrink or extend button
 */
private fun onRecyclerViewScrolled(
    recyclerView: RecyclerView,
    button: ExtendedFloatingActionButton,
    v: View?,
    scrollX: Int,
    scrollY: Int,
    oldScrollX: Int,
    oldScrollY: Int
) {
    // Layout managers other than these give null, which is treated like the top, so the button
    // stays extended.
    val firstVisible = if (recyclerView.layoutManager is LinearLayoutManager) {
        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    } else if (recyclerView.layoutManager is GridLayoutManager) {
        (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
    } else null
    // At the first item (or without a known position), extend the button if it is shrunk
    if ((firstVisible == null || firstVisible == 0) && !button.isExtended) {
        button.extend()
        // Past the first item and still extended, shrink while the user scrolls
    } else if (firstVisible != null && firstVisible > 0 && button.isExtended) {
        button.shrink()
    }
}
