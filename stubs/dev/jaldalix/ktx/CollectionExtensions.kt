// Stands in for the collection extension library dev.jaldalix.ktx (not served by any registry): in-place list
// and collection updates, observable lists and string helpers.
@file:JvmName("CollectionExtensionsKt")

package dev.jaldalix.ktx

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList

/** Replaces the contents of this collection with [items]. */
fun <T> MutableCollection<T>.setAll(items: Collection<T>) {
    clear()
    addAll(items)
}

/** Replaces the contents of this list with [newList]. */
fun <T> MutableList<T>.swapList(newList: List<T>) {
    clear()
    addAll(newList)
}

/** Replaces the contents of [target] with [items]. */
fun <T> replaceItems(target: MutableList<T>, items: List<T>) {
    target.clear()
    target.addAll(items)
}

/** Adds [items] to [target]. */
fun <T> addAll(target: MutableCollection<T>, items: Collection<T>) {
    target.addAll(items)
}

/** Adds [items] to this collection. */
fun <T> MutableCollection<T>.addAllTo(items: Collection<T>) {
    addAll(items)
}

/** An observable copy of this list. */
fun <T> List<T>.toObservableList(): ObservableList<T> = ObservableArrayList<T>().also { it.addAll(this) }

/** This string cut to at most [maxLength] characters. */
fun String.truncate(maxLength: Int): String = if (length > maxLength) substring(0, maxLength) else this

/** Whether this collection holds [value], ignoring case. */
fun Collection<String>.containsIgnoreCase(value: String?): Boolean = any { it.equals(value, ignoreCase = true) }
