/*
 * All three return Material's default Typography, with no overrides applied.
 */
package com.aldevex.ui.theme

import androidx.compose.material.Typography

fun baseTypography(): Typography {
    return Typography()
}

fun dialogTypography(): Typography {
    return Typography()
}

fun ldpWidgetTypography(): Typography {
    return Typography()
}
