package app.components

import android.view.View
import androidx.lifecycle.LiveData
import dev.jaldalix.ktx.mutableLiveDataOf

/**
 * Data to back the header item view.
 */
data class HeaderItem(
        val text: LiveData<String>,
        val visibility: LiveData<Int> = mutableLiveDataOf(View.VISIBLE)
)
