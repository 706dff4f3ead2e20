package com.aldevex.util.ktx

import androidx.annotation.AnyThread

/**
 * Checks if the collection contains this element
 */
@AnyThread
@Suppress("NOTHING_TO_INLINE")
inline infix fun <T> T.containsElement(collection: Collection<T>): Boolean {
    // This is contains with the receiver and argument swapped, so the element reads first: item
    // containsElement list.
    return collection.contains(this)
}
