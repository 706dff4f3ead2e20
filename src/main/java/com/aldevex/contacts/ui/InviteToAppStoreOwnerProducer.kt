package com.aldevex.contacts.ui

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the [ViewModelStoreOwner] returned by the owner producer.
 */
class InviteToAppStoreOwnerProducer(
        private val ownerProducer: () -> Any?
) : () -> ViewModelStoreOwner {

    /**
     * Invokes the owner producer and returns its result as
     * a [ViewModelStoreOwner].
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
