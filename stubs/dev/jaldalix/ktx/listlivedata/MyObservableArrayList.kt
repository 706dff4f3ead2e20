// Stands in for the list part of the extension library dev.jaldalix.ktx (not served by any registry): an
// ArrayList that tells its callbacks about every change.
package dev.jaldalix.ktx.listlivedata

import androidx.databinding.ObservableArrayList

open class MyObservableArrayList<T> : ObservableArrayList<T>()
