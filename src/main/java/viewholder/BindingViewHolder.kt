/*
 * Holds one RecyclerView row and pushes its item, and optionally a click handler and a lifecycle
 * owner, into the row's data binding.
 */
package viewholder

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.BR
import ui.ItemClickHandler

/** A row whose layout binds its item through the `item` variable. */
open class BindingViewHolder<T>(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: T) {
        binding.setVariable(BR.item, item)
        // Applies the bindings now instead of on the next frame, so the row holds its item's
        // values before RecyclerView measures it.
        binding.executePendingBindings()
    }

    /** Also hands the row its click handler (the `handler` variable) and the owner its LiveData follows. */
    fun bind(item: T?, handler: ItemClickHandler<T>?, lifecycleOwner: LifecycleOwner?) {
        binding.setVariable(BR.item, item)
        binding.setVariable(BR.handler, handler)
        // Without an owner, LiveData expressions in the layout are not observed.
        binding.lifecycleOwner = lifecycleOwner
        binding.executePendingBindings()
    }
}
