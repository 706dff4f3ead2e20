/*
 * Produces a CheckboxListViewModel stored in the application object's ViewModelStore and built by
 * the Android ViewModel factory, so repeated calls get the instance already held there.
 */
package com.aldevex.fragments

import androidx.lifecycle.ViewModelProvider
import com.aldevex.BaseApplication
import com.aldevex.viewmodel.CheckboxListViewModel

internal object CheckboxListViewModelProducer : () -> CheckboxListViewModel {
    override fun invoke(): CheckboxListViewModel {
        BaseApplication.getInstance().let { app ->
            return ViewModelProvider(app, ViewModelProvider.AndroidViewModelFactory.getInstance(app)).get(CheckboxListViewModel::class.java)
        }
    }
}
