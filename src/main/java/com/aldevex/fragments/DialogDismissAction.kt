/*
 * Adapts the view model's dialog-dismiss handler into a no-argument callback for the dialog.
 */
package com.aldevex.fragments

import com.aldevex.viewmodel.SearchOptionsViewModel

internal class DialogDismissAction(private val dialog: SearchOptionsViewModel) : () -> Unit {
    override fun invoke() {
        dialog.onDialogDismiss()
    }
}
