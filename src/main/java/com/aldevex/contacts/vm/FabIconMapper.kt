/*
 * Maps each ContactDetailViewModel.FabMode to a drawable resource id.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function

import com.aldevex.R

internal class FabIconMapper : Function<ContactDetailViewModel.FabMode, Int?> {
    override fun apply(fabMode: ContactDetailViewModel.FabMode): Int? =
        when (fabMode) {
            ContactDetailViewModel.FabMode.MESSAGE -> R.drawable.ic_message
            ContactDetailViewModel.FabMode.INVITE -> R.drawable.ic_person_add_black_24dp
            // NONE yields null instead of a resource id, so callers must handle the case where
            // there is no icon.
            ContactDetailViewModel.FabMode.NONE -> null
        }
}
