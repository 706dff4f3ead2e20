/*
 * Adapts the view model's dialog-confirm handler into a no-argument callback for the dialog.
 */
package com.aldevex.fragments

import com.aldevex.viewmodel.SearchOptionsViewModel

internal class DialogConfirmAction(private val dialog: SearchOptionsViewModel) : () -> Unit {
    override fun invoke() {
        dialog.onDialogConfirm()
    }
}
