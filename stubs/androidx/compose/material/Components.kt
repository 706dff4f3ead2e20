// Stand-in for androidx.compose.material:material (Text, Button, Card, Surface, Checkbox, Divider), which is
// not served here: only the members the app uses. A renderer stand-in: the containers compose their content,
// nothing is drawn.
package androidx.compose.material

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private object ButtonRowScope : RowScope

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = TextStyle.Default
) {
}

@Composable
fun Button(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // onClick is never called here, whereas in the library a tap on the button runs it.
    ButtonRowScope.content()
}

@Composable
fun Card(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    backgroundColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
    elevation: Dp = 1.dp,
    content: @Composable () -> Unit
) {
    content()
}

@Composable
fun Surface(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    content()
}

@Composable
fun Divider(modifier: Modifier = Modifier, color: Color = Color.Unspecified, thickness: Dp = 1.dp) {
}

class CheckboxColors(val checkedColor: Color)

object CheckboxDefaults {
    @Composable
    fun colors(checkedColor: Color = Color.Unspecified): CheckboxColors = CheckboxColors(checkedColor)
}

/**
 * Composes nothing and never calls onCheckedChange, which the library calls when the box is
 * tapped.
 */
@Composable
fun Checkbox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: CheckboxColors = CheckboxDefaults.colors()
) {
}
