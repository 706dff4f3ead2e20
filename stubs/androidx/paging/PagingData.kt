// Stand-in for androidx.paging.PagingData (androidx.paging:paging-common, not served here): a generation of
// paged data, either fixed items or a PagingSource loaded page by page as the list is read.
package androidx.paging

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PagingData<T : Any> internal constructor(
    internal val fetcher: PageFetcher<*, T>?,
    internal val staticItems: List<T>
) {
    companion object {
        @JvmStatic
        fun <T : Any> empty(): PagingData<T> = PagingData(null, emptyList())

        @JvmStatic
        fun <T : Any> from(data: List<T>): PagingData<T> = PagingData(null, data)
    }
}

/** Holds the pages loaded from one PagingSource and loads more on request. */
internal class PageFetcher<Key : Any, Value : Any>(
    val source: PagingSource<Key, Value>,
    private val config: PagingConfig,
    private val initialKey: Key?
) {
    private val mutex = Mutex()
    private val pages = ArrayList<LoadResult.Page<Key, Value>>()
    private var refreshed = false
    var lastAccessed: Int? = null

    val items: List<Value>
        get() = pages.flatMap { it.data }

    val prefetchDistance: Int
        get() = config.prefetchDistance

    fun state(): PagingState<Key, Value> = PagingState(ArrayList(pages), lastAccessed, config, 0)

    /** Loads the first page once; returns true when the items changed. */
    suspend fun refresh(): Boolean = mutex.withLock {
        if (refreshed) return false
        refreshed = true
        val page = loadPage(LoadParams.Refresh(initialKey, config.initialLoadSize, config.enablePlaceholders))
            ?: return false
        pages.add(page)
        true
    }

    suspend fun append(): Boolean = mutex.withLock {
        val key = pages.lastOrNull()?.nextKey ?: return false
        val page = loadPage(LoadParams.Append(key, config.pageSize, config.enablePlaceholders)) ?: return false
        pages.add(page)
        true
    }

    suspend fun prepend(): Boolean = mutex.withLock {
        val key = pages.firstOrNull()?.prevKey ?: return false
        val page = loadPage(LoadParams.Prepend(key, config.pageSize, config.enablePlaceholders)) ?: return false
        pages.add(0, page)
        lastAccessed = lastAccessed?.plus(page.data.size)
        true
    }

    fun canAppend(): Boolean = pages.lastOrNull()?.nextKey != null

    fun canPrepend(): Boolean = pages.firstOrNull()?.prevKey != null

    private suspend fun loadPage(params: LoadParams<Key>): LoadResult.Page<Key, Value>? {
        if (source.invalid) return null
        return when (val result = source.load(params)) {
            is LoadResult.Page -> result
            is LoadResult.Invalid -> {
                source.invalidate()
                null
            }
            is LoadResult.Error -> null
        }
    }
}
