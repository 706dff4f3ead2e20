package com.aldevex.viewmodel

import android.content.Context
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref.BooleanRef

/**
 * Passes each observed value, cast to Boolean?, and the fixed settings it was built with to
 * CustomTabsViewModel.onValidationFinished.
 */
class CustomTabsObserver(val sharedFlag: BooleanRef?, val flagValue: Boolean, val viewModel: CustomTabsViewModel?,
                         val context: Context?, val url: String?, val enabled: Boolean, val label: String?, val packageName: String?, val resId: Int?) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        // A value that is not a Boolean or null throws ClassCastException here.
        with(CustomTabsViewModel) {
            sharedFlag!!.onValidationFinished(flagValue, viewModel!!, context!!, url!!, enabled, label, packageName, resId, t as Boolean?)
        }
    }
}
