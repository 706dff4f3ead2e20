/*
 * Lets an AppBarLayout collapse and expand only while scrollEnabled is true, by vetoing both ways
 * it can move: dragging the bar and nested scrolling of its content.
 */
package com.aldevex.behaviors

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * App bar behavior whose scrolling and dragging can be switched off, so the collapsed listing
 * details toolbar stays collapsed until scrolling is enabled again.
 */
class NestedScrollViewBehavior(var scrollEnabled: Boolean) : AppBarLayout.Behavior() {

    init {
        setDragCallback(object : DragCallback() {
            // Read each time a drag is checked, so flipping scrollEnabled takes effect on the next
            // gesture.
            override fun canDrag(appBarLayout: AppBarLayout): Boolean = scrollEnabled
        })
    }

    override fun onStartNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View,
                                     target: View, nestedScrollAxes: Int, type: Int): Boolean {
        // Refusing the nested scroll keeps scrolling content from moving the app bar; the super
        // call is skipped when disabled.
        return scrollEnabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
    }
}
