package com.aldevex.util.ktx

import java.util.Collections

/**
 * Converts from a mutable to immutable list.
 * It does not copy the contents only creates a view.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <T> List<T>.toUnmodifiable(): List<T> {
    // Later changes to the source list show through the returned list.
    return Collections.unmodifiableList(this)
}
