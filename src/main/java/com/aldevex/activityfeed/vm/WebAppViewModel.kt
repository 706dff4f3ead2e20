/*
 * Holds the web application screen's loading state and derives two indicators from it, the
 * progress bar and the swipe-refresh spinner. The two never show together, because each needs its
 * own loadingUIElement while loading is true. Injection in init runs before loadingStatus and the
 * mapped values are built.
 */
package com.aldevex.activityfeed.vm

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map

import com.aldevex.BaseApplication
import com.aldevex.util.loading.LoadingUIElement

import com.aldevex.viewmodel.NetworkAwareViewModel

import dev.jaldalix.ktx.mutableLiveData

import loading.LoadingStatusLiveData

class WebAppViewModel(application: Application) : NetworkAwareViewModel(application) {
    init {
        // Injection runs first, before the property initializers below.
        BaseApplication.getInstance().appComponent.inject(this)
    }

    val messageData: MutableLiveData<String> = mutableLiveData()

    /**
     * Starts with the progress bar as the loading indicator.
     */
    val loadingStatus = LoadingStatusLiveData(LoadingUIElement.PROGRESS_BAR)

    /**
     * Clears the status once a swipe refresh ends, but only while this value is observed.
     */
    val swipeRefreshing: LiveData<Boolean> = loadingStatus.map { loadingMap ->
        val showing = loadingMap.loading && loadingMap.loadingUIElement == LoadingUIElement.SWIPE_REFRESH
        // clear the map if we're not loading
        if (!loadingMap.loading && loadingMap.loadingUIElement == LoadingUIElement.SWIPE_REFRESH) {
            // This branch needs both a finished load and SWIPE_REFRESH as the element, so a
            // finished progress-bar load is left in place.
            loadingStatus.clear()
        }
        showing
    }

    /**
     * True only while loading with the progress bar, never during a swipe refresh.
     */
    val progressBarVisible: LiveData<Boolean> = loadingStatus.map { model ->
        model.loading && model.loadingUIElement == LoadingUIElement.PROGRESS_BAR
    }

}
