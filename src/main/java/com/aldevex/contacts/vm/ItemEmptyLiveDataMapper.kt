/*
 * Builds a fresh ItemEmptyLiveData for each phone list it receives, null included.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.aldevex.contacts.vm.ContactDetailViewModel.PhoneNumber

private class ItemEmptyLiveDataMapper :
    Function<List<PhoneNumber>?, LiveData<Boolean>> {
    override fun apply(input: List<PhoneNumber>?): LiveData<Boolean> {
        return ItemEmptyLiveData(input)
    }
}
