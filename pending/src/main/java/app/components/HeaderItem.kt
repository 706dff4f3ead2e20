package app.components

import android.view.View
import androidx.lifecycle.LiveData
import dev.jaldalix.ktx.j_2

/**
 * Data to back the header item view.
 */
data class HeaderItem(
        val text: LiveData<String>,
        val visibility: LiveData<Int> = j_2.b(View.VISIBLE)
)
