/*
 * Paging adapter for data-binding rows in which, as in the non-paging base, the layout resource
 * doubles as the view type. On each bind it sets the shared click handler and the lifecycle owner
 * on the row's binding before binding the item. The item can be null while its page is not yet
 * loaded.
 */
package ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.aldevex.BR
import viewholder.BindingViewHolder

abstract class PagingBindingAdapter<T : Any>(
    private val handler: ItemClickHandler<T>,
    private val lifecycleOwner: LifecycleOwner?,
    diffCallback: DiffUtil.ItemCallback<T>
) : PagingDataAdapter<T, BindingViewHolder<T?>>(diffCallback), SelectionAdapter {

    protected abstract fun getItemLayoutRes(position: Int): Int

    override fun onBindViewHolder(holder: BindingViewHolder<T?>, position: Int) {
        // Rows name their click handler `listener` (contacts), `handler` (feed events) or `clickAction` (a tablet's feed
        // events); each takes its own.
        holder.binding.setVariable(BR.listener, handler)
        holder.binding.setVariable(BR.handler, handler)
        holder.binding.setVariable(BR.clickAction, handler)
        // The lifecycle owner lets LiveData bound in the layout update the row; null leaves the
        // row without one.
        holder.binding.lifecycleOwner = lifecycleOwner
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<T?> {
        return BindingViewHolder(
            DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), viewType, parent, false)
        )
    }

    override fun getItemViewType(position: Int): Int = getItemLayoutRes(position)
}
