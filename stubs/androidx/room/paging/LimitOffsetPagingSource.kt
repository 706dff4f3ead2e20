// Stand-in for androidx.room.paging.LimitOffsetPagingSource (androidx.room:room-paging, not served here): pages
// through a Room query with LIMIT/OFFSET and is invalidated when one of its tables changes.
package androidx.room.paging

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

abstract class LimitOffsetPagingSource<Value : Any>(
    private val sourceQuery: RoomSQLiteQuery,
    private val db: RoomDatabase,
    vararg tables: String
) : PagingSource<Int, Value>() {
    private val observer = object : InvalidationTracker.Observer(tables) {
        override fun onInvalidated(tables: Set<String>) {
            invalidate()
        }
    }

    init {
        db.invalidationTracker.addWeakObserver(observer)
    }

    override val jumpingSupported: Boolean
        get() = true

    protected abstract fun convertRows(cursor: Cursor): List<Value>

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Value> =
        withContext(db.queryExecutor.asCoroutineDispatcher()) {
            try {
                // Counts rows on every load and outside any transaction, where the library counts
                // in the same transaction as the first page and reuses that count for later loads.
                val itemCount = queryItemCount()
                val key = params.key ?: 0
                val limit = if (params is LoadParams.Prepend && key < params.loadSize) key else params.loadSize
                val offset = when (params) {
                    is LoadParams.Prepend -> maxOf(0, key - params.loadSize)
                    is LoadParams.Append -> key
                    is LoadParams.Refresh -> if (key >= itemCount) maxOf(0, itemCount - params.loadSize) else key
                }
                val data = queryPage(limit, offset)
                val nextPosition = offset + data.size
                if (invalid) {
                    LoadResult.Invalid()
                } else {
                    LoadResult.Page(
                        data = data,
                        prevKey = if (offset <= 0 || data.isEmpty()) null else offset,
                        nextKey = if (data.isEmpty() || nextPosition >= itemCount) null else nextPosition,
                        itemsBefore = offset,
                        itemsAfter = maxOf(0, itemCount - nextPosition)
                    )
                }
            } catch (e: Exception) {
                LoadResult.Error(e)
            }
        }

    override fun getRefreshKey(state: PagingState<Int, Value>): Int? {
        val anchor = state.anchorPosition ?: return null
        return maxOf(0, anchor - state.config.initialLoadSize / 2)
    }

    private fun queryItemCount(): Int {
        val query = boundQuery("SELECT COUNT(*) FROM ( ${sourceQuery.sql} )", 0)
        try {
            db.query(query).use { cursor -> return if (cursor.moveToFirst()) cursor.getInt(0) else 0 }
        } finally {
            query.release()
        }
    }

    private fun queryPage(limit: Int, offset: Int): List<Value> {
        val query = boundQuery("SELECT * FROM ( ${sourceQuery.sql} ) LIMIT ? OFFSET ?", 2)
        val argCount = sourceQuery.argCount
        query.bindLong(argCount + 1, limit.toLong())
        query.bindLong(argCount + 2, offset.toLong())
        try {
            db.query(query).use { cursor -> return convertRows(cursor) }
        } finally {
            query.release()
        }
    }

    private fun boundQuery(sql: String, extraArgs: Int): RoomSQLiteQuery {
        val query = RoomSQLiteQuery.acquire(sql, sourceQuery.argCount + extraArgs)
        query.copyArgumentsFrom(sourceQuery)
        return query
    }
}
