package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.databinding.ObservableList

/**
 * Wraps the phone list unchanged so observers can react to it becoming empty or not.
 */
class ObservableListLiveDataMapper : Function<ObservableList<ContactDetailViewModel.PhoneNumber>, ContactDetailViewModel.PhoneEmptyLiveData> {
    override fun apply(phones: ObservableList<ContactDetailViewModel.PhoneNumber>): ContactDetailViewModel.PhoneEmptyLiveData {
        return ContactDetailViewModel.PhoneEmptyLiveData(phones)
    }
}
