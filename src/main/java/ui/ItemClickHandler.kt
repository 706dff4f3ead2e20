/*
 * Holds optional click and long-click callbacks that receive the clicked view and its item.
 */
package ui

import android.view.View

class ItemClickHandler<T>(
        private val onClick: ((View, T) -> Unit)? = null,
        private val onLongClick: ((View, T) -> Boolean)? = null
) {
    fun getOnClick() = onClick

    fun getOnLongClick() = onLongClick
}
