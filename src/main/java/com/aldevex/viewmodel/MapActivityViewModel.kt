package com.aldevex.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.aldevex.AppConfigQuery
import com.aldevex.AppConfigQuery.Overlay as AppConfigOverlay
import com.aldevex.BaseApplication
import com.aldevex.SetOverlaySeenMutation
import dev.jaldalix.ktx.mutableLiveData
import dev.jaldalix.ktx.setAll
import event.Event
import livedata.LiveDataFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * Holds screen state shared by the map screen's UI as LiveData, and talks to the GraphQL backend
 * through the application's Apollo client for overlays.
 */
class MapActivityViewModel(application: Application) : ViewModelBase(application) {

    val loading: MutableLiveData<Boolean> = mutableLiveData()
    val loaded: MutableLiveData<Boolean> = mutableLiveData()

    val overlayEvents: MutableLiveData<Event<Boolean>> = mutableLiveData()

    /** Set by the contact menu's app feedback entry; the main screen opens the feedback form. */
    val appFeedbackEvent: MutableLiveData<Event<Boolean>> = mutableLiveData()

    /** Whether the map and list fragments were showing when the search screen covered them. */
    val mapFragmentVisible: MutableLiveData<Boolean> = mutableLiveData()
    val listFragmentVisible: MutableLiveData<Boolean> = mutableLiveData()

    /**
     * The LiveData is created and returned at once, while the query runs in the background, so
     * observers first see an empty array. The query runs only on the first read of overlays and
     * only if an api_token preference exists; without one the array stays empty for this
     * ViewModel's life.
     */
    private val overlaysLazy = lazy {
        val overlayLD = LiveDataFactory.create(arrayOf<Event<AppConfigOverlay>>())

        // Overlays are only fetched once the user has an API token.
        if (BaseApplication.preferences.getString("api_token", null) != null) {
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val response = BaseApplication.instance.apolloClient.query(AppConfigQuery()).execute()

                    // If any link in this chain is null, nothing is set and observers keep the
                    // empty array.
                    val overlays = response.data?.agent?.account?.connectAppConfig?.overlays
                    if (overlays != null) {
                        // Null entries are dropped and each remaining overlay is wrapped in its
                        // own Event.
                        val defensiveCopy = overlays.filterNotNull().map { Event(it) }

                        // Modify data observed by the UI from the main thread.
                        withContext(Dispatchers.Main) {
                            overlayLD.value.setAll(defensiveCopy)
                        }
                    }
                } catch (e: Exception) {
                    // Network or parse failures are only logged, and since the lazy block never
                    // runs again, there is no retry.
                    Logger.e(e)
                }
            }
        }

        overlayLD
    }

    val overlays by overlaysLazy

    val overlaySeenTimes = mutableMapOf<AppConfigOverlay, Long>()

    /**
     * Fire-and-forget: an overlay without an id is skipped silently, GraphQL errors are logged at
     * debug level and exceptions are logged, and the caller gets no result.
     */
    fun markOverlaySeen(overlay: AppConfigOverlay) {
        viewModelScope.launch(Dispatchers.IO) {
            val id = overlay.id ?: return@launch

            try {
                val response = BaseApplication.instance.apolloClient.mutation(SetOverlaySeenMutation(id)).execute()

                response.errors?.forEach {
                    Logger.d(it.message)
                }
            } catch (e: Exception) {
                Logger.e(e)
            }
        }
    }
}
