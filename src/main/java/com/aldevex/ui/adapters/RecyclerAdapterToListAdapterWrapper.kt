/*
 * Exposes a BindingListAdapter through the BaseAdapter and Filterable interfaces that list-style
 * widgets use. Count, item, id and view creation all delegate to the wrapped adapter. Filtering
 * uses the Filter passed in, or a default one.
 */
package com.aldevex.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable

import ui.BindingListAdapter

class RecyclerAdapterToListAdapterWrapper<T>(
        val adapter: BindingListAdapter<T>, filter: Filter? = null
) : BaseAdapter(), Filterable {

    private val filter: Filter

    init {
        notifyDataSetChanged()

        // The default filter ignores the query and its publishResults does nothing, so filtering
        // never changes what this adapter shows.
        this.filter = filter ?: object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                filterResults.values = adapter.getItems()
                return filterResults
            }

            override fun publishResults(sequence: CharSequence?, results: FilterResults?) {
                // nothing
            }
        }
    }

    override fun getCount(): Int{
        return adapter.itemCount
    }

    override fun getFilter(): Filter = filter

    override fun getItem(position: Int): T {
        return adapter.getItem(position)
    }

    override fun getItemId(position: Int): Long {
        return adapter.getItemId(position)
    }

    /**
     * Builds a new view holder for the row's view type on each call and binds the position into
     * it; the passed-in view is never reused.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val viewHolder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))
        adapter.bindViewHolder(viewHolder, position)
        return viewHolder.itemView
    }
}
