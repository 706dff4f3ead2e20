/*
 * Holds shared composable lambdas for a dialog's Cancel and Done buttons, each drawing its label
 * in the theme's button typography. The RowScope receiver matches the content slot of Compose
 * buttons.
 */
package com.aldevex.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

object OptionSelectComposeDialogSingletons {
    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            style = MaterialTheme.typography.button
        )
    }

    val doneButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Done",
            style = MaterialTheme.typography.button
        )
    }
}
