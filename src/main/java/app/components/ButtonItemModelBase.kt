/*
 * Feeds a ButtonItem and its click handler into a data-bound button view. Epoxy builds the
 * concrete model from the annotated fields, and setDataBindingVariables copies them into the
 * binding on each bind.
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
 * Generated button view whose click events are handled using an [ItemClickHandler].
 */
@EpoxyModelClass
abstract class ButtonItemModelBase : DataBindingEpoxyModel() {

    @EpoxyAttribute
    var item: ButtonItem? = null

    @EpoxyAttribute
    var listener: ItemClickHandler<ButtonItem?>? = null

    @EpoxyAttribute
    var lifecycleOwner: LifecycleOwner? = null

    override fun setDataBindingVariables(binding: ViewDataBinding) {
        binding.setVariable(BR.item, item)
        binding.setVariable(BR.listener, listener)
        // Needed so the binding observes the item's LiveData text and enabled state; without it
        // those values are not followed.
        binding.setLifecycleOwner(lifecycleOwner)
    }
}
