// Stand-in for androidx.compose.material:material (MaterialTheme, Colors, Typography, Shapes), which is not
// served here: only the members the app uses, with the library's default values.
package androidx.compose.material

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

class Colors(
    val primary: Color,
    val surface: Color,
    val onBackground: Color,
    val onSurface: Color,
    val isLight: Boolean
)

fun lightColors(
    primary: Color = Color(0xFF6200EE),
    surface: Color = Color.White,
    onBackground: Color = Color.Black,
    onSurface: Color = Color.Black
): Colors = Colors(primary, surface, onBackground, onSurface, true)

fun darkColors(
    primary: Color = Color(0xFFBB86FC),
    surface: Color = Color(0xFF121212),
    onBackground: Color = Color.White,
    onSurface: Color = Color.White
): Colors = Colors(primary, surface, onBackground, onSurface, false)

class Typography(
    val h6: TextStyle = TextStyle.Default,
    val subtitle1: TextStyle = TextStyle.Default,
    val button: TextStyle = TextStyle.Default,
    val overline: TextStyle = TextStyle.Default
)

class Shapes(
    val small: CornerBasedShape = RoundedCornerShape(4.dp),
    val medium: CornerBasedShape = RoundedCornerShape(4.dp),
    val large: CornerBasedShape = RoundedCornerShape(0.dp)
)

private val LocalColors = staticCompositionLocalOf { lightColors() }
private val LocalTypography = staticCompositionLocalOf { Typography() }
private val LocalShapes = staticCompositionLocalOf { Shapes() }

@Composable
fun MaterialTheme(
    colors: Colors = MaterialTheme.colors,
    typography: Typography = MaterialTheme.typography,
    shapes: Shapes = MaterialTheme.shapes,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(
        LocalColors provides colors,
        LocalTypography provides typography,
        LocalShapes provides shapes,
        content = content
    )
}

object MaterialTheme {
    val colors: Colors
        @Composable @ReadOnlyComposable get() = LocalColors.current
    val typography: Typography
        @Composable @ReadOnlyComposable get() = LocalTypography.current
    val shapes: Shapes
        @Composable @ReadOnlyComposable get() = LocalShapes.current
}

@Composable
@ReadOnlyComposable
fun contentColorFor(backgroundColor: Color): Color {
    val colors = MaterialTheme.colors
    return when (backgroundColor) {
        // Primary always gives White here, even with darkColors. The library returns the theme's
        // onPrimary instead, and it also maps the secondary, background and error colors, which
        // this Colors lacks.
        colors.primary -> Color.White
        colors.surface -> colors.onSurface
        else -> Color.Unspecified
    }
}
