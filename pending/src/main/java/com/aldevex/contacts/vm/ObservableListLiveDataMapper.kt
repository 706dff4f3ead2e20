package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.databinding.ObservableList

/**
 * Wraps the phone list unchanged so observers can react to it becoming empty or not.
 */
class ObservableListLiveDataMapper : Function<ObservableList<ContactDetailViewModel.PhoneEntry>, ContactDetailViewModel.PhoneEmptyLiveData> {
    override fun apply(phones: ObservableList<ContactDetailViewModel.PhoneEntry>): ContactDetailViewModel.PhoneEmptyLiveData {
        return ContactDetailViewModel.PhoneEmptyLiveData(phones)
    }
}
