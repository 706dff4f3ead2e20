/*
 * Lazily gets a ViewModel from a ViewModelProvider built from a produced store and factory, uses
 * the produced key when one exists, and caches the instance for later reads.
 */
package com.aldevex.util.ktx

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlin.reflect.KClass

/**
 * A lazy view model delegate that supports an optional "key" parameter for
 * retrieving a view model using a key for the View Model instance.
 */

public class ViewModelDelegate<VM : ViewModel> internal constructor(
    private val viewModelClass: KClass<VM>,
    private val storeProducer: () -> ViewModelStore,
    private val factoryProducer: () -> ViewModelProvider.Factory,
    private val keyProducer: (() -> String)?
) : Lazy<VM> {
    /**
     * Stays null until the first read of value, and isInitialized reports whether it has been set.
     */
    private var cached: VM? = null
    override val value: VM
        get() {
            val viewModel = cached
            return if (viewModel == null) {
                val factory = factoryProducer()
                val store = storeProducer()
                // The producers run only when the cache is empty; the key is null only when no
                // keyProducer was given, which selects the provider's default lookup.
                val key = keyProducer?.invoke()
                (if (key != null) {
                    // Different keys give separate instances of the same class within one store.
                    ViewModelProvider(store, factory).get(key, viewModelClass.java)
                } else {
                    ViewModelProvider(store, factory).get(viewModelClass.java)
                }).also {
                    cached = it
                }
            } else {
                viewModel
            }
        }

    override fun isInitialized(): Boolean = cached != null
}
