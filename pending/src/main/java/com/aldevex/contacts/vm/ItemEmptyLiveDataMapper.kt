package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.aldevex.contacts.vm.ContactDetailViewModel.PhoneEntry

private class ItemEmptyLiveDataMapper :
    Function<List<PhoneEntry>?, LiveData<Boolean>> {
    override fun apply(input: List<PhoneEntry>?): LiveData<Boolean> {
        // A new mediator is built for each emitted list, tied to that list's entries.
        return ItemEmptyLiveData(input)
    }
}
