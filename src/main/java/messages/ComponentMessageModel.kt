/*
 * An Epoxy data-binding model. The fluent setters record the chat item, lifecycle owner and click
 * handler, and setDataBindingVariables pushes them into the layout at bind time. equals and
 * hashCode cover the same three values, so Epoxy can tell when a row must be rebound.
 */
package messages

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.DataBindingEpoxyModel
import com.aldevex.BR
import com.aldevex.R
import items.ContactItem
import ui.ItemClickHandler

/**
 * One recent chat message row (component_chat_message) on the contact detail list; a click goes to
 * [handler] with the row's item.
 */
open class ComponentMessageModel : DataBindingEpoxyModel() {

    var item: ContactItem? = null
    var lifecycleOwner: LifecycleOwner? = null
        private set
    private var handler: ItemClickHandler<ContactItem>? = null

    fun item(item: ContactItem?) = apply {
        // Epoxy's onMutation checks that the model is not changed after it was added to a
        // controller, so it runs before the field is written.
        onMutation()
        this.item = item
    }

    fun lifecycleOwner(lifecycleOwner: LifecycleOwner?) = apply {
        onMutation()
        this.lifecycleOwner = lifecycleOwner
    }

    fun handler(handler: ItemClickHandler<ContactItem>?) = apply {
        onMutation()
        this.handler = handler
    }

    // The accessors that the generated app.chat.ChatMessageModel calls.
    fun updateLifecycleOwner(lifecycleOwner: LifecycleOwner?) = lifecycleOwner(lifecycleOwner)

    fun getItems() = handler

    fun setItems(handler: ItemClickHandler<ContactItem>?) = handler(handler)

    override fun getDefaultLayout(): Int = R.layout.component_chat_message

    override fun setDataBindingVariables(binding: ViewDataBinding) {
        binding.setVariable(BR.item, item)
        binding.setVariable(BR.clickHandler, handler)
        // Setting the binding's lifecycle owner lets LiveData used in the layout keep the row
        // updated.
        binding.lifecycleOwner = lifecycleOwner
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ComponentMessageModel || !super.equals(other)) return false
        // The handler is compared with equals, so a handler not equal to the previous one makes
        // the model differ and the row rebind.
        return item == other.item && lifecycleOwner == other.lifecycleOwner && handler == other.handler
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (item?.hashCode() ?: 0)
        result = 31 * result + (lifecycleOwner?.hashCode() ?: 0)
        result = 31 * result + (handler?.hashCode() ?: 0)
        return result
    }
}
