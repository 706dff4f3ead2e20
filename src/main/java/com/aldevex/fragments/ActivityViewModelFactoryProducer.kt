/*
 * Returns the host activity's default ViewModel factory, so ViewModels requested by the fragment
 * are built the same way as the activity's.
 */
package com.aldevex.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProducer(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
