// Stand-in for androidx.compose.ui:ui-text (TextStyle), which is not served here. Text is not drawn by the
// stand-in of compose material, so a style carries nothing.
package androidx.compose.ui.text

class TextStyle {
    companion object {
        val Default = TextStyle()
    }
}
