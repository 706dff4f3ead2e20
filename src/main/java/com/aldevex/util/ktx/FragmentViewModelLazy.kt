package com.aldevex.util.ktx

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass

/**
 * Creates a lazy [ViewModel] from the given store, factory and key producers.
 * Without a factory producer, [Fragment.getDefaultViewModelProviderFactory] is used.
 */
fun <VM : ViewModel> Fragment.createViewModelLazy(
    viewModelClass: KClass<VM>,
    storeProducer: () -> ViewModelStore,
    factoryProducer: (() -> ViewModelProvider.Factory)? = null,
    keyProducer: (() -> String)? = null
): Lazy<VM> {
    // The default factory is read inside the lambda, so it is taken at first access rather than at
    // declaration.
    val factoryPromise = factoryProducer ?: { defaultViewModelProviderFactory }
    // With a null keyProducer, the provider's default key for the class is used.
    return ViewModelDelegate(viewModelClass, storeProducer, factoryPromise, keyProducer)
}

/**
 * Returns a lazy [ViewModel] scoped to the owner from [ownerProducer], this Fragment by default.
 * Without [factory], [Fragment.getDefaultViewModelProviderFactory] is used.
 *
 * @see createViewModelLazy
 */
inline fun <reified VM : ViewModel> Fragment.viewModels(
    noinline ownerProducer: () -> ViewModelStoreOwner = { this },
    noinline factory: (() -> ViewModelProvider.Factory)? = null,
    noinline keyProducer: (() -> String)? = null
): Lazy<VM> {
    // The owner is resolved only on first access, so the lazy can be declared as a property before
    // the fragment is attached.
    val storeProducer: () -> ViewModelStore = { ownerProducer().viewModelStore }
    return createViewModelLazy(VM::class, storeProducer, factory, keyProducer)
}


/**
 * Provides Fragments with access to the ViewModel instances scoped to their containing Activity.
 *
 * The store is the Activity's, and without [factoryProducer] the Activity's default factory is used.
 */
inline fun <reified VM : ViewModel> Fragment.activityViewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null,
    noinline keyProducer: (() -> String)? = null
): Lazy<VM> =
    createViewModelLazy(
        VM::class,
        { requireActivity().viewModelStore },
        factoryProducer ?: { requireActivity().defaultViewModelProviderFactory },
        keyProducer
    )
