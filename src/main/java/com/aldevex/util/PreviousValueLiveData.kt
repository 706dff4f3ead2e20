package com.aldevex.util

import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData

/**
 * Implementation of [MutableLiveData], which contains a reference to its previous value.
 */
class PreviousValueLiveData<T>(value: T) : MutableLiveData<T>(value) {

    /**
     * Retrieves the previous value of this [LiveData].
     *
     * Note: This method must be called from the main thread and this value is updated immediately during [setValue].
     * When using [postValue], this method may not have an accurate representation of the previous value.
     */
    var previousValue: T? = null
        private set

    /**
     * Passes through unchanged; previousValue is not touched here.
     */
    override fun postValue(value: T) {
        super.postValue(value)
    }

    /**
     * Sets the value. If there are active observers, the value will be dispatched to them.
     *
     * This method must be called from the main thread. If you need set a value from a background thread,
     * you can use [postValue]
     *
     * @param value The new value
     */
    @MainThread
    override fun setValue(value: T) {
        // Read before super.setValue so it holds the value being replaced. It stays null until the
        // first setValue, even though an initial value was given.
        previousValue = getValue()
        super.setValue(value)
    }

}
