/*
 * Binds a HeaderItem into a header view through data binding, with a lifecycle owner so its
 * LiveData text and visibility update while it is shown.
 */
package app.components

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.DataBindingEpoxyModel
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.aldevex.BR

/**
 * Generated header view (cells).
 */
@EpoxyModelClass
abstract class HeaderItemModelBase : DataBindingEpoxyModel() {

    @EpoxyAttribute
    var item: HeaderItem? = null

    @EpoxyAttribute
    @set:JvmName("setLifecycleOwner3")
    var lifecycleOwner: LifecycleOwner? = null

    override fun setDataBindingVariables(binding: ViewDataBinding) {
        binding.setVariable(BR.item, item)
        binding.setLifecycleOwner(lifecycleOwner)
    }
}
