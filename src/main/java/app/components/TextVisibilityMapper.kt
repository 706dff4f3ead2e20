/*
 * Maps an empty or whitespace-only string to GONE, and any other string to VISIBLE.
 */
package app.components

import android.view.View
import androidx.arch.core.util.Function

class TextVisibilityMapper : Function<String, Int> {

    override fun apply(input: String): Int = if (input.isBlank()) View.GONE else View.VISIBLE
}
