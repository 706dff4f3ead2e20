// Stand-in for androidx.compose.material:material-ripple (RippleTheme, RippleAlpha, LocalRippleTheme), which is
// not served here: only the members the app uses.
package androidx.compose.material.ripple

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

class RippleAlpha(
    val draggedAlpha: Float,
    val focusedAlpha: Float,
    val hoveredAlpha: Float,
    val pressedAlpha: Float
)

interface RippleTheme {
    @Composable
    fun defaultColor(): Color

    @Composable
    fun rippleAlpha(): RippleAlpha
}

private object DefaultRippleTheme : RippleTheme {
    @Composable
    override fun defaultColor(): Color = Color.Black

    @Composable
    override fun rippleAlpha(): RippleAlpha = RippleAlpha(0.16f, 0.12f, 0.04f, 0.12f)
}

val LocalRippleTheme = staticCompositionLocalOf<RippleTheme> { DefaultRippleTheme }
