/*
 * Sets the mediator to true for any text that is non-null and holds a non-whitespace character.
 */
package app.components

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class HelperTextObserver(private val hintVisible: MediatorLiveData<Boolean>) : Observer<String?> {

    override fun onChanged(t: String?) {
        hintVisible.value = !t.isNullOrBlank()
    }
}
