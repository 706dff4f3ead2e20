/*
 * Wraps the dialog in the Material Components theme, with visibility driven by the view model's
 * apply-enabled flow collected as Compose state.
 */
package com.aldevex.fragments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.google.android.material.composethemeadapter.MdcTheme
import com.aldevex.viewmodel.SearchOptionsViewModel

@Composable
internal fun ThemedDialogContent(dialog: SearchOptionsViewModel) {
    val showDialogState = dialog.getApplyEnabled().collectAsState()
    MdcTheme {
        DialogContent(dialog, showDialogState)
    }
}
