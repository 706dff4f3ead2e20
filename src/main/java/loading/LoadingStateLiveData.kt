/*
 * Publishes one loading status to observers along with the widget meant to show it. Every setter
 * records the optional widget before publishing, so an observer that reads loadingUIElement on a
 * change already sees the new widget.
 */
package loading

import androidx.lifecycle.MutableLiveData
import com.aldevex.util.loading.LoadingUIElement
import state.LoadingStatus

/**
 * The loading state of a screen's current operation (named by its key, e.g. "update_contact"):
 * observers receive each new status, and [loadingUIElement] says which widget shows the progress.
 */
class LoadingStateLiveData(defaultLoadingUIElement: LoadingUIElement) : MutableLiveData<LoadingStatus>() {
    var loadingUIElement: LoadingUIElement = defaultLoadingUIElement
        private set

    fun setState(key: String, status: LoadingStatus, loadingUIElement: LoadingUIElement? = null) {
        // A null widget keeps the previous one in force for this and later calls.
        loadingUIElement?.let { this.loadingUIElement = it }
        value = status
    }

    fun post(key: String, status: LoadingStatus) = setState(key, status)

    fun startLoading(key: String, status: LoadingStatus, loadingUIElement: LoadingUIElement) =
        setState(key, status, loadingUIElement)
}
