/*
 * Describes an icon's drawable, tint, size, description text, mode and click handler. Its
 * visibility and enabled streams default to true when not given.
 */
package app.components

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.lifecycle.LiveData
import dev.jaldalix.ktx.liveData
import ui.ItemClickHandler

data class Icon(
    @DrawableRes
    val drawableRes: Int? = null,
    val checkable: Boolean? = null,
    val contentDescription: String? = null,
    @ColorRes
    val tintRes: Int? = null,
    val handler: ItemClickHandler<Icon>? = null,
    val mode: Int? = null,
    val width: Int? = null,
    val height: Int? = null,
    val visibility: LiveData<Boolean> = liveData(true),
    val enabled: LiveData<Boolean> = liveData(true)
)
