/*
 * Supplies ViewModel creation extras: the given producer's result, or the host activity's defaults
 * when that producer is missing or returns null.
 */
package com.aldevex.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityViewModelExtrasProducer(private val extrasProducer: (() -> CreationExtras?)?, private val fragment: Fragment) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
