/*
 * Adapter for search suggestion rows that adds multi-selection on top of the bound layout. While
 * the controller's action mode is active, a click toggles the selection of a default item and
 * shows a snackbar for any other item. Otherwise a click hides the keyboard, then records and
 * selects the item in the view model. A long click can start selection only when the controller
 * has a menu.
 */
package ui

import com.google.android.material.snackbar.Snackbar
import com.aldevex.R
import com.aldevex.apis.MraSearchItem
import com.aldevex.util.KeyboardUtils
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import viewholder.BindingViewHolder

class SearchSuggestionsAdapter(
    private val viewModel: SearchSuggestionsViewModel,
    private var actionModeCallback: ActionModeController? = null
) : BindingListAdapter<MraSearchItem>() {
    private val items: MutableList<MraSearchItem> = mutableListOf()

    override fun getItemCount(): Int = items.size

    override fun getItems(): MutableList<MraSearchItem> = items

    override fun getItem(position: Int): MraSearchItem = items[position]

    override fun getItemLayoutRes(position: Int) = R.layout.list_suggestion_row

    fun setActionModeCallback(callback: ActionModeController?) {
        this.actionModeCallback = callback
    }

    override fun onBindViewHolder(holder: BindingViewHolder<MraSearchItem>, position: Int) {
        super.onBindViewHolder(holder, position)
        val searchItem = getItem(position)
        holder.itemView.setOnClickListener { view ->
            if (actionModeCallback?.isActionModeActive() == true) {
                if (searchItem.isDefaultSearchItem) {
                    actionModeCallback?.toggleSelection(
                        view.context,
                        position
                    )
                } else {
                    // This needs a view with id coordinator_layout under the row's root view, and
                    // a null context falls back to colour 0.
                    Snackbar.make(
                        view.rootView.findViewById(R.id.coordinator_layout),
                        R.string.multi_select_not_selectable,
                        Snackbar.LENGTH_SHORT
                    )
                        .setTextColor(view.context?.getColor(R.color.default_text_color_inverted) ?: 0)
                        .show()
                }
            } else {
                KeyboardUtils.hideKeyboard(holder.itemView)
                viewModel.savePreviousItem(searchItem)
                viewModel.selectSearchItem(searchItem)
            }
        }
        // Without a controller, or with one that has no menu, rows get no long-click listener and
        // no selected state.
        actionModeCallback
            ?.takeIf { it.hasMenu() }
            ?.run {
                val safeCallback = this
                holder.itemView.setOnLongClickListener { view ->
                    if (searchItem.isDefaultSearchItem) {
                        KeyboardUtils.hideKeyboard(holder.itemView)
                        safeCallback.setActionModeActive(true)
                        safeCallback.toggleSelection(view.context, position)
                    }
                    // The long press is consumed in every case, even for items that cannot be
                    // selected.
                    return@setOnLongClickListener true
                }
                // The selected state is set again on every bind so that a recycled row shows the
                // state of its new position.
                holder.itemView.isSelected = safeCallback.isPositionSelected(position)
            }
    }
}
