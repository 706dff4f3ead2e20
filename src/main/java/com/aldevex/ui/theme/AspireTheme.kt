/*
 * Passes content straight to DialogTheme and adds nothing of its own.
 */
package com.aldevex.ui.theme

import androidx.compose.runtime.Composable

/**
 * The app's theme for its dialogs.
 */
@Composable
fun AspireTheme(content: @Composable () -> Unit) {
    DialogTheme(content = content)
}
