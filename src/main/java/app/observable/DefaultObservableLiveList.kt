package app.observable

import androidx.databinding.ObservableList

class DefaultObservableLiveList<T : Any> (
    initialValue : List<T>? = null
) : ObservableListWrapper<T>(initialValue) {

    /**
     * Widens setValue to public so code outside the class hierarchy can call it.
     */
    public override fun setValue(value: ObservableList<T>?) = super.setValue(value)
}
