/*
 * Sets the mediator to true only while the observed value is true and the item's handler returns a
 * click action.
 */
package app.components

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class EnabledObserver(private val handlerEnabled: MediatorLiveData<Boolean>, private val item: TextIconItem) : Observer<Boolean> {

    override fun onChanged(t: Boolean) {
        handlerEnabled.value =
            t && item.handler?.getOnClick() != null
    }
}
