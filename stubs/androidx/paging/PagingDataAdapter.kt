// Stand-in for androidx.paging.PagingDataAdapter (androidx.paging:paging-runtime, not served here): shows the
// items of the submitted PagingData and loads the next or previous page when reading comes near an end.
package androidx.paging

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows one PagingData at a time; the library's load-state listeners, retry() and header and
 * footer adapters are absent here.
 */
abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    private val diffCallback: DiffUtil.ItemCallback<T>
) : RecyclerView.Adapter<VH>() {
    private var items: List<T> = emptyList()
    private var fetcher: Fetcher<T>? = null
    private var hints: Channel<Int>? = null

    /** Suspends while this PagingData is shown, loading pages as they are read, until another is submitted. */
    suspend fun submitData(pagingData: PagingData<T>) {
        hints?.close()
        val channel = Channel<Int>(Channel.CONFLATED)
        hints = channel
        val current = pagingData.fetcher
        fetcher = current
        if (current == null) {
            withContext(Dispatchers.Main) { show(pagingData.staticItems) }
            return
        }
        current.refresh()
        withContext(Dispatchers.Main) { show(current.items) }
        for (position in channel) {
            val changed = when {
                position >= items.size - current.prefetchDistance && current.canAppend() -> current.append()
                position < current.prefetchDistance && current.canPrepend() -> current.prepend()
                else -> false
            }
            if (changed && hints === channel) {
                withContext(Dispatchers.Main) { show(current.items) }
            }
        }
    }

    fun submitData(lifecycle: Lifecycle, pagingData: PagingData<T>) {
        lifecycle.coroutineScope.launch { submitData(pagingData) }
    }

    fun refresh() {
        fetcher?.source?.invalidate()
    }

    fun peek(index: Int): T? = items.getOrNull(index)

    /**
     * A plain List, not the library's ItemSnapshotList with placeholder counts.
     */
    fun snapshot(): List<T> = items

    protected fun getItem(position: Int): T? {
        fetcher?.lastAccessed = position
        hints?.trySend(position)
        return items.getOrNull(position)
    }

    override fun getItemCount(): Int = items.size

    private fun show(newItems: List<T>) {
        val old = items
        items = newItems
        // The diff is computed on the main thread, where the library computes it on a background
        // dispatcher.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newItems.size
            override fun areItemsTheSame(oldPos: Int, newPos: Int) =
                diffCallback.areItemsTheSame(old[oldPos], newItems[newPos])
            override fun areContentsTheSame(oldPos: Int, newPos: Int) =
                diffCallback.areContentsTheSame(old[oldPos], newItems[newPos])
        }).dispatchUpdatesTo(this)
    }
}
