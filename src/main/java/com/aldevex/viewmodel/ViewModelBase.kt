/*
 * Holds one LoadingStatusLiveData for the whole view model, set up for a progress bar, and
 * forwards each status update to it by key. The screen observes loadingStatus, and a newer status
 * for a key replaces the older one.
 */
package com.aldevex.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.aldevex.util.loading.LoadingUIElement
import loading.LoadingStatusLiveData
import state.LoadingStatus

/**
 * Base of the app's view models: keeps the loading status of each of the screen's operations,
 * keyed by operation, for the screen to observe; the loaders it hands itself to report there.
 */
open class ViewModelBase(application: Application) : AndroidViewModel(application) {

    val loadingStatus = LoadingStatusLiveData(LoadingUIElement.PROGRESS_BAR)

    fun setStatus(key: String, status: LoadingStatus) {
        loadingStatus.setStatus(key, status)
    }

    /**
     * Does the same as setStatus.
     */
    fun setState(key: String, status: LoadingStatus) {
        loadingStatus.setStatus(key, status)
    }
}
