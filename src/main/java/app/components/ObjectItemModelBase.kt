/*
 * Binds a TextIconItem and its click handler into a data-bound item view, with a lifecycle owner
 * for any LiveData in the binding. Epoxy generates the concrete model from these fields.
 */
package app.components

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.DataBindingEpoxyModel
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.aldevex.BR
import ui.ItemClickHandler

/**
 * Generated item view whose click events are handled using an [ItemClickHandler].
 */
@EpoxyModelClass
abstract class ObjectItemModelBase : DataBindingEpoxyModel() {

    @EpoxyAttribute
    var item: TextIconItem? = null

    @EpoxyAttribute
    var listener: ItemClickHandler<TextIconItem?>? = null

    @EpoxyAttribute
    @set:JvmName("assignLifecycleOwner")
    var lifecycleOwner: LifecycleOwner? = null

    override fun setDataBindingVariables(binding: ViewDataBinding) {
        binding.setVariable(BR.item, item)
        binding.setVariable(BR.listener, listener)
        binding.setLifecycleOwner(lifecycleOwner)
    }
}
