/*
 * Paging adapter for feed items that diffs with FeedDiffCallback and takes each row's layout from
 * the item itself.
 */
package app.feed

import androidx.lifecycle.LifecycleOwner
import com.aldevex.R
import com.aldevex.activityfeed.vm.FeedUIItem
import ui.ItemClickHandler
import ui.PagingBindingAdapter

class FeedAdapter(
    handler: ItemClickHandler<FeedUIItem>,
    lifecycleOwner: LifecycleOwner
) :
    PagingBindingAdapter<FeedUIItem>(handler, lifecycleOwner, FeedDiffCallback) {

    override fun getItemLayoutRes(position: Int): Int {
        val item = getItem(position)
        // A null item gets the blank event layout, so every position still has a layout to
        // inflate.
        return item?.layoutRes ?: R.layout.component_feed_event_blank
    }

    /**
     * Exposes the item at a position to callers; the result may be null.
     */
    fun getFeedItem(position: Int): FeedUIItem? {
        return super.getItem(position)
    }
}
