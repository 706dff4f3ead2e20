/*
 * Stateless callback that opens a call-or-text dialog for the tapped phone number, passing the
 * number for two arguments.
 */
package com.aldevex.contacts.ui

import android.view.View
import com.aldevex.util.PhoneUtils

private object PhoneHandler : (View, String) -> Unit {
    override operator fun invoke(view: View, phone: String) {
        PhoneUtils.showCallOrTextDialogWithTitle(
                view.context,
                phone,
                phone,
                null)
    }
}
