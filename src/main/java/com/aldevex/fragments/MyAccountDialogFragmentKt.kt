/*
 * Supplies two composable row bodies for account-dialog buttons. The delete-account label is
 * tinted with resolveContentColor applied to the current Material colors, and the cancel label
 * uses the default text color.
 */
package com.aldevex.fragments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.aldevex.R
import com.aldevex.ui.theme.resolveContentColor

internal object MyAccountDialogContent {
    val deleteAccountButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.delete_account_button), color = MaterialTheme.colors.resolveContentColor())
    }

    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
}
