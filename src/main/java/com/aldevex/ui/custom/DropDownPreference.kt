/*
 * Shows a ListPreference as an inline Spinner instead of a dialog. The adapter is filled from the
 * entries at construction and again whenever the entries are replaced. Each bind attaches that
 * adapter and the selection listener to the spinner in the row layout, then selects the stored
 * value's index. A pick in the spinner is mapped by position to entryValues, offered to the change
 * listener and saved only if accepted, while a click on the row opens the spinner.
 */
package com.aldevex.ui.custom

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import com.aldevex.R

/**
 * Drop Down menu for preferences
 */
class DropDownPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.dropdownPreferenceStyle,
    defStyleRes: Int = 0
) : ListPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Set on each bind and null until the first one, so onClick does nothing before the row is
     * bound.
     */
    private var spinner: Spinner? = null

    private val itemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            if (position >= 0) {
                // Assumes entryValues lines up with entries by index, since the adapter rows come
                // from entries.
                val value = entryValues[position].toString()
                // Skips re-selecting the stored value, so a bind whose setSelection picks the
                // current value does not call the change listener.
                if (value != this@DropDownPreference.value) {
                    // A listener returning false vetoes the change and the stored value stays as
                    // it was.
                    if (callChangeListener(value)) {
                        this@DropDownPreference.value = value
                    }
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            // do nothing
        }
    }

    /**
     * Must be declared before init, because populateAdapter reads this field during construction.
     */
    private val adapter: ArrayAdapter<Any>? = createAdapter()

    init {
        populateAdapter()
    }

    private fun indexOfValue(value: String?): Int {
        val vals = entryValues
        if (value != null && vals != null) {
            // Scans backward, so with duplicate values the last match wins; it returns -1 when the
            // value or entryValues is null or when nothing matches.
            for (i in vals.indices.reversed()) {
                if (TextUtils.equals(vals[i].toString(), value)) {
                    return i
                }
            }
        }
        return -1
    }

    private fun populateAdapter() {
        val adapter = this.adapter
        adapter?.clear()

        if (entries != null) {
            for (entry in entries) {
                adapter?.add(entry.toString())
            }
        }
    }

    override fun notifyChanged() {
        super.notifyChanged()
        adapter?.notifyDataSetChanged()
    }

    override fun setEntries(entries: Array<out CharSequence>?) {
        super.setEntries(entries)
        populateAdapter()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        spinner = holder.itemView.findViewById(R.id.spinner)
        spinner?.adapter = adapter
        spinner?.onItemSelectedListener = itemSelectedListener
        spinner?.setSelection(indexOfValue(value))

        super.onBindViewHolder(holder)
    }

    override fun onClick() {
        spinner?.performClick()
    }

    protected fun createAdapter(): ArrayAdapter<Any> {
        return ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item)
    }
}
