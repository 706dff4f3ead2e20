/*
 * Forwards Spinner selections to a data-binding InverseBindingListener; both setters must run
 * before the first selection, since unset lateinit fields throw.
 */
package com.aldevex.ui

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

import androidx.databinding.InverseBindingListener

class SpinnerItemSelectedListener : AdapterView.OnItemSelectedListener {

    private lateinit var listener: InverseBindingListener

    fun setListener(listener: InverseBindingListener)  {
        this.listener = listener
    }

    private lateinit var spinner: Spinner

    fun setSpinner(spinner: Spinner) {this.spinner = spinner}

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        //Only fire the listener if the spinner's tag doesn't match the selected position
        if (spinner.tag != position)
            listener.onChange()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }

}
