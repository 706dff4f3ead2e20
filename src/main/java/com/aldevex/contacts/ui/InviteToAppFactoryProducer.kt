package com.aldevex.contacts.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the [ViewModelProvider.Factory] used to create the view model.
 */
class InviteToAppFactoryProducer(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {

    /**
     * Lazily return the default [ViewModelProvider.Factory]. If the owner is
     * [HasDefaultViewModelProviderFactory], use its
     * [HasDefaultViewModelProviderFactory.getDefaultViewModelProviderFactory]. Otherwise, return
     * [Fragment.getDefaultViewModelProviderFactory].
     */
    override fun invoke(): ViewModelProvider.Factory {
        // Reading owner.value resolves the lazy owner here, so the owner must be available by the
        // time the factory is requested.
        val owner = owner.value
        // Falls back to the fragment's own default factory when the owner does not provide one.
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
