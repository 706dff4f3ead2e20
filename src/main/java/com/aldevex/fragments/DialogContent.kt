/*
 * Renders the option-select dialog, shown according to the current state value, with dismiss and
 * confirm routed to the view model through the callback wrappers.
 */
package com.aldevex.fragments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.aldevex.ui.components.OptionSelectComposeDialog
import com.aldevex.viewmodel.SearchOptionsViewModel

@Composable
internal fun DialogContent(dialog: SearchOptionsViewModel, showDialogState: State<Boolean>) {
    OptionSelectComposeDialog(showDialogState.value, DialogDismissAction(dialog), DialogConfirmAction(dialog), dialog)
}
