package com.aldevex.contacts.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies the [CreationExtras] used to create the view model.
 */
class InviteToAppCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    /**
     * Lazily resolve [CreationExtras]
     *
     * 1. If the [extrasProducer] is not`null`, return the result of invoking it.
     * 2. If the [owner] is [HasDefaultViewModelProviderFactory], return the value of
     * [HasDefaultViewModelProviderFactory.getDefaultViewModelCreationExtras].
     * 3. Return the default [CreationExtras.Empty].
     */
    override fun invoke(): CreationExtras {
        // An explicit extras producer wins; the owner is only resolved when it is null or returns
        // null.
        return extrasProducer?.invoke() ?: run {
            val owner = owner.value
            // Owners without a default factory fall back to CreationExtras.Empty rather than
            // failing.
            val hasDefaultViewModelProviderFactory = owner as? HasDefaultViewModelProviderFactory
            hasDefaultViewModelProviderFactory?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        }
    }
}
