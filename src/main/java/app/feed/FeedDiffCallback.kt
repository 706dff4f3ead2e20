package app.feed

import androidx.recyclerview.widget.DiffUtil
import com.aldevex.activityfeed.vm.FeedUIItem

object FeedDiffCallback : DiffUtil.ItemCallback<FeedUIItem>() {
    override fun areItemsTheSame(oldItem: FeedUIItem, newItem: FeedUIItem): Boolean {
        // Identity here is full equality, so any change to an item makes it count as a different
        // item.
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: FeedUIItem, newItem: FeedUIItem): Boolean {
        // Contents are compared through isSameItem rather than equality.
        return oldItem.isSameItem(newItem)
    }
}
