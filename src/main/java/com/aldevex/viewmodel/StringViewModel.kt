/*
 * Resolves string resources, plain or formatted, through the application context held by the
 * AndroidViewModel.
 */
package com.aldevex.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

open class StringViewModel(application: Application) : AndroidViewModel(application) {

    fun getString(resID: Int): String {
        return getApplication<Application>().applicationContext.getString(resID)
    }

    /**
     * The vararg is spread, so the arguments fill the resource's format placeholders in order.
     */
    fun getFormattedString(resID: Int, vararg formatArgs: Any?): String {
        return getApplication<Application>().applicationContext.resources.getString(resID, *formatArgs)
    }
}
