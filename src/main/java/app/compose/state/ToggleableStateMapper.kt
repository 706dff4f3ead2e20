/*
 * Maps a checked flag to ToggleableState On or Off; Indeterminate is never produced.
 */
package app.compose.state

import androidx.compose.ui.state.ToggleableState

fun toToggleableState(isChecked: Boolean) =
    if (isChecked) ToggleableState.On else ToggleableState.Off
