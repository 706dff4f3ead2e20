/*
 * Wraps Compose content in MaterialTheme, choosing the dark or light palette from a flag that
 * defaults to the system setting. All three themes share the same palettes and shapes and differ
 * only in typography, so each palette is built once at file level and reused on every call.
 */
package com.aldevex.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

/**
 * Color roles not named here keep the lightColors defaults.
 */
private val lightColors: Colors = lightColors(
    primary = getCoral(),
    onBackground = getGrey500(),
    onSurface = getCharcoal()
)

/**
 * Unlisted roles keep the darkColors defaults; onBackground matches the light palette.
 */
private val darkColors: Colors = darkColors(
    primary = getLightCoral(),
    surface = getDarkCharcoal(),
    onBackground = getGrey500(),
    onSurface = getGrey300()
)

@Composable
fun BaseTheme(
    isDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colors = if (isDarkTheme) darkColors else lightColors,
        typography = baseTypography(),
        shapes = getShapes(),
        content = content
    )
}

@Composable
fun DialogTheme(
    isDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colors = if (isDarkTheme) darkColors else lightColors,
        typography = dialogTypography(),
        shapes = getShapes(),
        content = content
    )
}

@Composable
fun LdpWidgetTheme(
    isDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colors = if (isDarkTheme) darkColors else lightColors,
        typography = ldpWidgetTypography(),
        shapes = getShapes(),
        content = content
    )
}
