// Stand-in for androidx.paging.Pager (androidx.paging:paging-common, not served here): emits a new PagingData
// for each PagingSource, starting the next one from the refresh key when the current one is invalidated.
package androidx.paging

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Builds the flow of generations; the library's constructor also takes an optional RemoteMediator,
 * which is absent here.
 */
class Pager<Key : Any, Value : Any> @JvmOverloads constructor(
    private val config: PagingConfig,
    private val initialKey: Key? = null,
    private val pagingSourceFactory: () -> PagingSource<Key, Value>
) {
    val flow: Flow<PagingData<Value>> = flow {
        var key = initialKey
        while (true) {
            val source = pagingSourceFactory()
            val invalidated = CompletableDeferred<Unit>()
            source.registerInvalidatedCallback { invalidated.complete(Unit) }
            val fetcher = PageFetcher(source, config, key)
            emit(PagingData(fetcher, emptyList()))
            invalidated.await()
            key = source.getRefreshKey(fetcher.state())
        }
    }
}
