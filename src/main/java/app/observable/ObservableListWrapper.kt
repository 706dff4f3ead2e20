package app.observable

import androidx.databinding.ObservableList
import androidx.lifecycle.LiveData
import dev.jaldalix.ktx.listlivedata.MyObservableArrayList
import dev.jaldalix.ktx.toObservableList

/**
 * Every list change, of any kind, reaches onListChanged, so subclasses can override that one
 * method to react.
 */
open class ObservableListWrapper<T : Any>(
    initialValue : List<T>?
) : LiveData<ObservableList<T>>() {

    ///////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////

    private val items = initialValue

    /**
     * Each callback ignores the positions and counts it receives and routes to onListChanged, so
     * observers learn only that something changed.
     */
    protected val listCallback = object : ObservableList.OnListChangedCallback<ObservableList<T>>() {
        override fun onItemRangeRemoved(sender: ObservableList<T>?, positionStart: Int, itemCount: Int) {
            this@ObservableListWrapper.onListChanged()
        }

        override fun onItemRangeInserted(sender: ObservableList<T>?, positionStart: Int, itemCount: Int) {
            this@ObservableListWrapper.onListChanged()
        }

        override fun onItemRangeChanged(sender: ObservableList<T>?, positionStart: Int, itemCount: Int) {
            this@ObservableListWrapper.onListChanged()
        }

        override fun onItemRangeMoved(sender: ObservableList<T>?, fromPosition: Int, toPosition: Int, itemCount: Int) {
            this@ObservableListWrapper.onListChanged()
        }

        override fun onChanged(sender: ObservableList<T>?) {
            this@ObservableListWrapper.onListChanged()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Init block
    ///////////////////////////////////////////////////////////////////////////

    init {
        // A null initial value starts from an empty list. In both branches the callback is
        // attached before the list is passed to super.setValue.
        if (initialValue == null) {
            val list = MyObservableArrayList<T>()
            list.addOnListChangedCallback(listCallback)
            super.setValue(list)
        } else {
            val k = initialValue.toObservableList()
            k.addOnListChangedCallback(listCallback)
            super.setValue(k)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    private fun updateValue() = super.setValue(value)

    /**
     * Never returns null. When nothing is stored, a new empty list is created, passed to postValue and
     * given the callback, so later edits to it still reach onListChanged.
     */
    override fun getValue(): ObservableList<T> {
        val value = super.getValue()
        if (value != null) {
            return value
        }

        val list = MyObservableArrayList<T>()
        postValue(list)
        list.addOnListChangedCallback(listCallback)
        return list
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helper methods
    ///////////////////////////////////////////////////////////////////////////

    open fun onListChanged() = updateValue()
}
