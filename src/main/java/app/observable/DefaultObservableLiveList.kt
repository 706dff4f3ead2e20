package app.observable

import androidx.databinding.ObservableList

class DefaultObservableLiveList<T : Any> (
    initialValue : List<T>? = null
) : ObservableListWrapper<T>(initialValue) {

    /**
     * Widens setValue to public so code outside the class hierarchy can call it. The change callback
     * moves from the old list to the new one, so edits to the new list still reach onListChanged.
     */
    public override fun setValue(value: ObservableList<T>?) {
        getValue().removeOnListChangedCallback(listCallback)
        value?.addOnListChangedCallback(listCallback)
        super.setValue(value)
    }
}
