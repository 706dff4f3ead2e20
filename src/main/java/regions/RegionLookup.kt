/*
 * Declares only the callback contract that a region lookup reports to; RegionLookup itself keeps
 * no state.
 */
package regions

import com.aldevex.search.CoordinateRegionResponse

/**
 * Region (boundary) lookups. A lookup reports its result to a [RegionCallback]: [RegionCallback.onSuccess] or
 * [RegionCallback.onError], then [RegionCallback.onComplete] whatever the outcome.
 */
object RegionLookup {
    interface RegionCallback {
        fun onSuccess(response: CoordinateRegionResponse?)

        fun onError(errorMessage: CharSequence)

        fun onComplete()
    }
}
