package app.feed

import androidx.recyclerview.widget.DiffUtil
import com.aldevex.activityfeed.vm.FeedUIItem

object FeedDiffCallback : DiffUtil.ItemCallback<FeedUIItem>() {
    override fun areItemsTheSame(oldItem: FeedUIItem, newItem: FeedUIItem): Boolean {
        // Identity is isSameItem, so an item whose content changed still counts as the same item.
        return oldItem.isSameItem(newItem)
    }

    override fun areContentsTheSame(oldItem: FeedUIItem, newItem: FeedUIItem): Boolean {
        // Contents are compared through full equality.
        return oldItem == newItem
    }
}
