/*
 * Picks the string resource for the floating button label from its mode.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import com.aldevex.R
import com.aldevex.contacts.vm.ContactDetailViewModel.FabMode

private class FabTextMapper : Function<FabMode, Int?> {
    override fun apply(input: FabMode): Int? = when (input) {
        FabMode.MESSAGE -> R.string.contacts_detail_send_message
        FabMode.INVITE -> R.string.contacts_detail_invite
        // NONE has no label, so callers get null.
        FabMode.NONE -> null
    }
}
