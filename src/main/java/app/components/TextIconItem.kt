/*
 * Holds the observable state of a list row with text, an optional description, start and end
 * icons, a divider and a click handler. From these it derives whether clicks are enabled, whether
 * the description shows, and which height dimension resource the density selects.
 */
package app.components

import android.view.View
import androidx.annotation.StyleRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.aldevex.R
import com.aldevex.ui.epoxy.Density
import dev.jaldalix.ktx.liveData
import ui.ItemClickHandler

data class TextIconItem(
    val text: LiveData<String>,
    @StyleRes
    val textAppearance: Int = R.style.TextAppearance_Text_Small_Bold,
    val description: LiveData<String>? = null,
    @StyleRes
    val descriptionTextAppearance: Int = R.style.TextAppearance_Text_Secondary_Small,
    val density: Density = Density.NORMAL,
    val dividerVisibility: LiveData<Int> = liveData(View.GONE),
    val iconStart: LiveData<Icon>? = null,
    val iconEnd: LiveData<Icon>? = null,
    val enabled: LiveData<Boolean> = liveData(true),
    val handler: ItemClickHandler<TextIconItem>? = null
) {
    // True while the item is enabled and has a click action.
    val handlerEnabled: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // Starts from the handler alone; once observed, EnabledObserver also applies the enabled
        // stream, so enabled false turns it off.
        value = handler?.getOnClick() != null
        addSource(
            enabled,
            EnabledObserver(
                this,
                this@TextIconItem
            )
        )
    }
    /**
     * Without a description stream this is always GONE; otherwise empty or whitespace-only text
     * hides the description.
     */
    val descriptionVisibility: LiveData<Int> =
        description?.let { description.map(TextVisibilityMapper()::apply) } ?: MutableLiveData(View.GONE)
    val listItemHeight: Int = when (density) {
        Density.NORMAL -> R.dimen.list_item_height
        Density.DENSE -> R.dimen.list_item_height_dense
        Density.EXTRA_DENSE -> R.dimen.list_item_height_extra_dense
        Density.WRAP_CONTENT -> R.dimen.wrap_content
    }
}
