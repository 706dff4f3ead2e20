/*
 * Publishes the inverse of a boolean source, gated by a feature flag.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.brand.FeatureFlags

private class InverseFlagObserver(private val liveData: MediatorLiveData<Boolean>) :
    Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // The flag is read only when the source emits, so a flag change alone emits nothing.
        liveData.value = !value && FeatureFlags.isEnabled()
    }
}
