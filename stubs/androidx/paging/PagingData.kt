// Stand-in for androidx.paging.PagingData (androidx.paging:paging-common, not served here): a generation of
// paged data, either fixed items or a PagingSource loaded page by page as the list is read.
package androidx.paging

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A PagingData here is only a fetcher or a fixed list, with none of the library's load-state
 * events.
 */
class PagingData<T : Any> internal constructor(
    internal val fetcher: Fetcher<T>?,
    internal val staticItems: List<T>
) {
    companion object {
        @JvmStatic
        fun <T : Any> empty(): PagingData<T> = PagingData(null, emptyList())

        @JvmStatic
        fun <T : Any> from(data: List<T>): PagingData<T> = PagingData(null, data)
    }
}

/** Transforms the items of each page as they load, like the real PagingData.map. */
fun <T : Any, R : Any> PagingData<T>.map(transform: suspend (T) -> R): PagingData<R> =
    PagingData(TransformedFetcher(fetcher ?: StaticFetcher(staticItems)) { items -> items.map { transform(it) } }, emptyList())

/** Keeps the items of each page that pass [predicate], like the real PagingData.filter. */
fun <T : Any> PagingData<T>.filter(predicate: suspend (T) -> Boolean): PagingData<T> =
    PagingData(TransformedFetcher(fetcher ?: StaticFetcher(staticItems)) { items -> items.filter { predicate(it) } }, emptyList())

/** What PagingDataAdapter reads the items of one PagingData through. */
internal interface Fetcher<Value : Any> {
    val source: PagingSource<*, *>?
    val items: List<Value>
    val prefetchDistance: Int
    var lastAccessed: Int?
    suspend fun refresh(): Boolean
    suspend fun append(): Boolean
    suspend fun prepend(): Boolean
    fun canAppend(): Boolean
    fun canPrepend(): Boolean
}

/** Fixed items, shown once on refresh. */
internal class StaticFetcher<Value : Any>(override val items: List<Value>) : Fetcher<Value> {
    override val source: PagingSource<*, *>? get() = null
    override val prefetchDistance: Int get() = 0
    override var lastAccessed: Int? = null
    override suspend fun refresh(): Boolean = true
    override suspend fun append(): Boolean = false
    override suspend fun prepend(): Boolean = false
    override fun canAppend(): Boolean = false
    override fun canPrepend(): Boolean = false
}

/** The items of [base] passed through [transform] each time its pages change. */
internal class TransformedFetcher<S : Any, Value : Any>(
    private val base: Fetcher<S>,
    private val transform: suspend (List<S>) -> List<Value>
) : Fetcher<Value> {
    override var items: List<Value> = emptyList()
        private set
    private var transformed = false
    override val source: PagingSource<*, *>? get() = base.source
    override val prefetchDistance: Int get() = base.prefetchDistance
    override var lastAccessed: Int?
        get() = base.lastAccessed
        set(value) { base.lastAccessed = value }

    private suspend fun update(changed: Boolean): Boolean {
        if (changed || !transformed) {
            items = transform(base.items)
            transformed = true
        }
        return changed
    }

    override suspend fun refresh(): Boolean = update(base.refresh())
    override suspend fun append(): Boolean = update(base.append())
    override suspend fun prepend(): Boolean = update(base.prepend())
    override fun canAppend(): Boolean = base.canAppend()
    override fun canPrepend(): Boolean = base.canPrepend()
}

/** Holds the pages loaded from one PagingSource and loads more on request. */
internal class PageFetcher<Key : Any, Value : Any>(
    override val source: PagingSource<Key, Value>,
    private val config: PagingConfig,
    private val initialKey: Key?
) : Fetcher<Value> {
    private val mutex = Mutex()
    /**
     * Every loaded page stays here whatever config.maxSize is, where the library drops pages from
     * the far end once maxSize items are held.
     */
    private val pages = ArrayList<LoadResult.Page<Key, Value>>()
    private var refreshed = false
    override var lastAccessed: Int? = null

    override val items: List<Value>
        get() = pages.flatMap { it.data }

    override val prefetchDistance: Int
        get() = config.prefetchDistance

    fun state(): PagingState<Key, Value> = PagingState(ArrayList(pages), lastAccessed, config, 0)

    /** Loads the first page once; returns true when the items changed. */
    override suspend fun refresh(): Boolean = mutex.withLock {
        if (refreshed) return false
        refreshed = true
        // enablePlaceholders is passed to the source, but itemsBefore and itemsAfter never become
        // null placeholder items here, unlike the library.
        val page = loadPage(LoadParams.Refresh(initialKey, config.initialLoadSize, config.enablePlaceholders))
            ?: return false
        pages.add(page)
        true
    }

    override suspend fun append(): Boolean = mutex.withLock {
        val key = pages.lastOrNull()?.nextKey ?: return false
        val page = loadPage(LoadParams.Append(key, config.pageSize, config.enablePlaceholders)) ?: return false
        pages.add(page)
        true
    }

    override suspend fun prepend(): Boolean = mutex.withLock {
        val key = pages.firstOrNull()?.prevKey ?: return false
        val page = loadPage(LoadParams.Prepend(key, config.pageSize, config.enablePlaceholders)) ?: return false
        pages.add(0, page)
        lastAccessed = lastAccessed?.plus(page.data.size)
        true
    }

    override fun canAppend(): Boolean = pages.lastOrNull()?.nextKey != null

    override fun canPrepend(): Boolean = pages.firstOrNull()?.prevKey != null

    private suspend fun loadPage(params: LoadParams<Key>): LoadResult.Page<Key, Value>? {
        if (source.invalid) return null
        // An Error result leaves the pages as they were, with no LoadState.Error or retry();
        // nextKey is unchanged, so the next read near the end tries the same key again.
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
