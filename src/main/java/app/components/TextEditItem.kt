/*
 * Bundles the observable state of an editable text field: its text, hint, helper text, line
 * limits, optional icons and a text watcher. Two mediators derive flags from the hint and
 * helper-text streams.
 */
package app.components

import android.text.TextWatcher
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import dev.jaldalix.ktx.liveData

data class TextEditItem(
    val text: MutableLiveData<String>,
    val hint: LiveData<String?> = liveData(null),
    val hintFloat: Boolean = true,
    val hintEnabled: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        value = true
        addSource(hint) {
            // A null or blank hint, or hintFloat false, turns the flag off; it reads true until
            // the observed mediator gets a hint value.
            value = !(it.isNullOrBlank()) && hintFloat
        }
    },
    val helperText: LiveData<String?> = liveData(null),
    val minLines: Int = 1,
    val maxLines: Int = Int.MAX_VALUE,
    val startIcon: Icon? = null,
    val endIcon: Icon? = null,
    val textListener: TextWatcher? = null
) {
    // True while the helper text is not blank.
    val hintVisible: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        value = true
        addSource(helperText, HelperTextObserver(this))
    }
}
