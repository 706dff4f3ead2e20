/*
 * Holds the app's fixed colors as private constants and exposes six of them through plain getters.
 * These getters let the theme palettes in this package read the colors without the constants being
 * public.
 */
package com.aldevex.ui.theme

import androidx.compose.material.Colors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each value is a packed ARGB long whose top byte sets the alpha to fully opaque.
 */
private val coral = Color(0xFFF15F4A)
private val green = Color(0xFF64B767)

private val amber = Color(0xFFF5A623)
private val orange = Color(0xFFF48022)
private val red = Color(0xFFDC3131)

private val darkNavy = Color(0xFF122027)
private val lightCoral = Color(0xFFF08070)

private val lightGrey = Color(0xFFF2F2F2)
private val charcoal = Color(0xFF242424)

private val darkCharcoal = Color(0xFF1C1B1B)
private val darkGrey = Color(0xFF222222)
private val nearBlack = Color(0xFF121212)

private val grey50 = Color(0xFFFAFAFA)
private val grey100 = Color(0xFFF5F5F5)

private val grey200 = Color(0xFFEEEEEE)
private val grey300 = Color(0xFFE0E0E0)

private val grey400 = Color(0xFFBDBDBD)

private val grey500 = Color(0xFF9E9E9E)

private val grey600 = Color(0xFF757575)
private val grey700 = Color(0xFF616161)
private val grey800 = Color(0xFF424242)

private val grey900 = Color(0xFF212121)
private val errorRed = Color(0xFFB00020)
private val lightRed = Color(0xFFEF5350)

@Composable
fun Colors.resolveContentColor(): Color {
    isLight
    return Color.Black
}

/**
 * Every call returns the same stored value, and Color is an immutable value class, so callers
 * cannot change the palette through it.
 */
fun getCharcoal(): Color {
    return charcoal
}

fun getGrey300(): Color {
    return grey300
}

fun getGrey500(): Color {
    return grey500
}

fun getLightCoral(): Color {
    return lightCoral
}

fun getCoral(): Color {
    return coral
}

fun getDarkCharcoal(): Color {
    return darkCharcoal
}
