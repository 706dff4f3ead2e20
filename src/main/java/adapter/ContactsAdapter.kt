/*
 * Binds paged AgentContact items to rows, passing the click handler, lifecycle owner and a diff
 * callback up to PagingBindingAdapter.
 */
package adapter

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import app.agent.AgentContact
import com.aldevex.R
import ui.ItemClickHandler
import ui.PagingBindingAdapter

/** The paged rows of the contact list, one list_contact_row per contact. */
class ContactsAdapter(
    handler: ItemClickHandler<AgentContact>,
    lifecycleOwner: LifecycleOwner?
) : PagingBindingAdapter<AgentContact>(handler, lifecycleOwner, DIFF_CALLBACK) {

    override fun getItemLayoutRes(position: Int): Int = R.layout.list_contact_row

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<AgentContact>() {
            // Rows match by id, so an edited contact with the same id is redrawn in place rather
            // than removed and reinserted.
            override fun areItemsTheSame(oldItem: AgentContact, newItem: AgentContact) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: AgentContact, newItem: AgentContact) = oldItem == newItem
        }
    }
}
