/*
 * Dialog answer callback that closes the dialog, then starts the share flow tagged with the source
 * "contact_list".
 */
package com.aldevex.contacts.ui

import androidx.appcompat.app.AlertDialog
import com.aldevex.util.ShareUtil

private class InviteToAppAction(
        private val dialog: AlertDialog,
        private val fragment: ContactDetailFragment
) : (Boolean) -> Unit {
    override operator fun invoke(yes: Boolean) {
        dialog.dismiss()
        // Dismissing first ensures the dialog closes even when the fragment is detached and has no
        // context.
        val context = fragment.context ?: return
        ShareUtil.shareOrRunTask(context = context, analyticSource = "contact_list")
    }
}
