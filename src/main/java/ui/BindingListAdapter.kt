/*
 * Base RecyclerView adapter for data-binding rows. The layout resource of each position is also
 * its view type, so onCreateViewHolder inflates that layout directly and onBindViewHolder hands
 * the item to the holder.
 */
package ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import viewholder.BindingViewHolder

abstract class BindingListAdapter<T> : RecyclerView.Adapter<BindingViewHolder<T>>(), SelectionAdapter {
    abstract fun getItems(): Collection<T>

    abstract fun getItem(position: Int): T

    protected abstract fun getItemLayoutRes(position: Int): Int

    override fun onBindViewHolder(holder: BindingViewHolder<T>, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<T> {
        return BindingViewHolder(
            DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), viewType, parent, false)
        )
    }

    /**
     * Because layout ids double as view types, two positions share recycled holders only when they
     * use the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return getItemLayoutRes(position)
    }
}
