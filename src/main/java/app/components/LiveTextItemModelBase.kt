/*
 * Binds a LiveData string and a String click handler into a text view. The lifecycle owner lets
 * the binding follow later changes to that LiveData.
 */
package app.components

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.airbnb.epoxy.DataBindingEpoxyModel
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.aldevex.BR
import ui.ItemClickHandler

/**
 * Generated text view(s).
 */
@EpoxyModelClass
abstract class LiveTextItemModelBase : DataBindingEpoxyModel() {

    @EpoxyAttribute
    var item: LiveData<String?>? = null

    @EpoxyAttribute
    var listener: ItemClickHandler<String?>? = null

    @EpoxyAttribute
    @set:JvmName("assignLifecycleOwner")
    var lifecycleOwner: LifecycleOwner? = null

    override fun setDataBindingVariables(binding: ViewDataBinding) {
        // The LiveData itself is bound, not its current value, so the layout keeps observing it.
        binding.setVariable(BR.item, item)
        binding.setVariable(BR.listener, listener)
        binding.setLifecycleOwner(lifecycleOwner)
    }
}
