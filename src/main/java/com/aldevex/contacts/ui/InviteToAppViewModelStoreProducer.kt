package com.aldevex.contacts.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the [ViewModelStore] of the lazily resolved owner.
 */
class InviteToAppViewModelStoreProducer(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {

    /**
     * Lazily return [ViewModelStoreOwner.getViewModelStore]
     */
    override fun invoke(): ViewModelStore = owner.value.viewModelStore
}
