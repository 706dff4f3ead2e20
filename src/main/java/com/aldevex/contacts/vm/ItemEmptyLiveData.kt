/*
 * Tracks whether every phone entry holds a non-blank number, recomputed when any entry's number
 * LiveData emits.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.aldevex.contacts.vm.ContactDetailViewModel.PhoneNumber

internal class ItemEmptyLiveData(phones: List<PhoneNumber>?) :
    MediatorLiveData<Boolean>() {
    private val observer = Observer<String> {
        // A null list counts as true; one blank or null number makes it false.
        value = phones == null || phones.all { !it.phoneNumber.value.isNullOrBlank() }
    }

    init {
        phones?.forEach {
            addSource(it.phoneNumber, observer)
        }
        // No source can emit here, so true is set directly.
        if (phones.isNullOrEmpty()) {
            value = true
        }
    }
}
