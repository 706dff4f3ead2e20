package app.components

import androidx.annotation.DimenRes
import androidx.lifecycle.LiveData
import com.aldevex.R
import dev.jaldalix.ktx.mutableLiveDataOf

/**
 * Item which holds button data/state
 */
data class ButtonItem(
        val text: LiveData<String>,
        val textAppearance: Int = R.style.TextAppearance_Text_Button,
        val textAllCaps: Boolean = true,
        val marginTop: Int? = null,
        val marginBottom: Int? = null,
        @DimenRes val heightRes: Int = R.dimen.button_height,
        val enabled: LiveData<Boolean> = mutableLiveDataOf(true),
)
