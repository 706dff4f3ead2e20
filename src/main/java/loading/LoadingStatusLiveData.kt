/*
 * Keeps one mutable status map as the LiveData value and republishes that same instance after each
 * change, so observers always receive the full set of operation statuses rather than only the one
 * that changed.
 */
package loading

import androidx.lifecycle.MutableLiveData
import com.aldevex.util.loading.LoadingStatusMap
import com.aldevex.util.loading.LoadingUIElement
import state.LoadingStatus

/**
 * The loading states of a screen's operations, keyed by operation; every update is published to
 * the observers as the whole [LoadingStatusMap].
 */
class LoadingStatusLiveData(defaultLoadingUIElement: LoadingUIElement) :
    MutableLiveData<LoadingStatusMap>(LoadingStatusMap(defaultLoadingUIElement)) {

    /**
     * Never null unless someone assigns null, because the constructor supplies the initial map.
     */
    private val statusMap: LoadingStatusMap
        get() = value!!

    fun setStatus(key: String, status: LoadingStatus, loadingUIElement: LoadingUIElement? = null) {
        statusMap.updateLoadingStatus(key, status, loadingUIElement)
        value = statusMap
    }

    fun updateStatus(key: String, status: LoadingStatus, loadingUIElement: LoadingUIElement? = null) {
        setStatus(key, status, loadingUIElement)
    }

    /** Drops every status without notifying the observers. */
    fun clear() {
        statusMap.clear()
    }
}
