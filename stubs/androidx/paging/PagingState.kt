// Stand-in for androidx.paging.PagingState (androidx.paging:paging-common, not served here).
package androidx.paging

import androidx.paging.PagingSource.LoadResult.Page

/**
 * Offers the position lookups; the library's firstItemOrNull and lastItemOrNull are absent here.
 */
class PagingState<Key : Any, Value : Any>(
    val pages: List<Page<Key, Value>>,
    val anchorPosition: Int?,
    val config: PagingConfig,
    private val leadingPlaceholderCount: Int
) {
    fun isEmpty(): Boolean = pages.all { it.data.isEmpty() }

    fun closestItemToPosition(anchorPosition: Int): Value? {
        val items = pages.flatMap { it.data }
        if (items.isEmpty()) return null
        val index = (anchorPosition - leadingPlaceholderCount).coerceIn(0, items.size - 1)
        return items[index]
    }

    fun closestPageToPosition(anchorPosition: Int): Page<Key, Value>? {
        if (pages.all { it.data.isEmpty() }) return null
        var index = anchorPosition - leadingPlaceholderCount
        for (page in pages) {
            if (index < page.data.size) return page
            index -= page.data.size
        }
        return pages.last { it.data.isNotEmpty() }
    }
}
