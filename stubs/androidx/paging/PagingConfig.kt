// Stand-in for androidx.paging.PagingConfig (androidx.paging:paging-common, not served here).
package androidx.paging

/**
 * Holds the settings as given; unlike the library, it checks none of them.
 */
class PagingConfig @JvmOverloads constructor(
    @JvmField val pageSize: Int,
    @JvmField val prefetchDistance: Int = pageSize,
    @JvmField val enablePlaceholders: Boolean = true,
    @JvmField val initialLoadSize: Int = pageSize * 3,
    @JvmField val maxSize: Int = MAX_SIZE_UNBOUNDED
) {
    companion object {
        const val MAX_SIZE_UNBOUNDED = Int.MAX_VALUE
    }
}
