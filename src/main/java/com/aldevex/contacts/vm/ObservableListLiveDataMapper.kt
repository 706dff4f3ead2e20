/*
 * Wraps a phone number list in an ItemEmptyLiveData and returns it as MediatorLiveData of Boolean,
 * for use as a mapping function.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.databinding.ObservableList
import androidx.lifecycle.MediatorLiveData

class ObservableListLiveDataMapper : Function<ObservableList<ContactDetailViewModel.PhoneNumber>, MediatorLiveData<Boolean>> {
    override fun apply(phones: ObservableList<ContactDetailViewModel.PhoneNumber>): MediatorLiveData<Boolean> {
        return ItemEmptyLiveData(phones)
    }
}
