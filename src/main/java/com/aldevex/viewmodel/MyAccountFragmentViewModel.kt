/*
 * Runs account deletion for a screen and reports its progress through the state LiveData.
 * deleteAccount first publishes a loading flag, then on the IO dispatcher resolves the configured
 * termination URL and calls the API. The response becomes a success or error state. Every state
 * write from the coroutine switches back to the main dispatcher.
 */
package com.aldevex.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.brand.BrandConfig
import state.ErrorState
import state.LoadingFlagStatus
import state.LoadingStatus
import state.SuccessState
import com.aldevex.R
import com.aldevex.http.resolveUrlString
import com.aldevex.util.loading.UserMessage
import dev.jaldalix.ktx.mutableLiveDataOf
import event.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

class MyAccountFragmentViewModel(application: Application) : NetworkAwareViewModel(application) {

    /**
     * Starts with the loading flag off, so observers have a value before any deletion is
     * requested.
     */
    val state: MutableLiveData<Event<LoadingStatus>> = mutableLiveDataOf(Event<LoadingStatus>(LoadingFlagStatus(false)))

    fun deleteAccount() {
        // Assigning value directly needs the main thread, so deleteAccount must be called from it.
        state.value = Event(LoadingFlagStatus(true))

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val serviceUrl = resolveUrlString(BrandConfig.getInstance().getString("mraTerminateAccountUrl"))
                // execute() blocks until the response arrives, which is why this runs on
                // Dispatchers.IO.
                val response = networkService.api.deleteAccount(serviceUrl).execute()

                Logger.info("Delete response: $response")

                // Both "success" and "pending" produce SuccessState. Any other status, a null body
                // or a non-2xx code falls to the error branch.
                if (response.isSuccessful && response.body()?.status == "success") {
                    Logger.info("Success! ${response.body()}")
                    withContext(Dispatchers.Main) {
                        state.value = Event(SuccessState(response.body()))
                    }
                } else if (response.isSuccessful && response.body()?.status == "pending") {
                    Logger.info("Pending. ${response.body()}")
                    withContext(Dispatchers.Main) {
                        state.value = Event(SuccessState(response.body()))
                    }
                } else {
                    val body = response.body()
                    val message = "Error deleting account: ${response.code()} ${body?.message ?: ""}"
                    Logger.info(message)
                    withContext(Dispatchers.Main) {
                        // The parameter joins code and message, e.g. "500 " when the body has no
                        // message.
                        state.value = Event(ErrorState(message = UserMessage(messageResId = R.string.error_blank_with_message, params = listOf("${response.code()} ${response.body()?.message ?: ""}"))))
                    }
                }
            } catch (exception: Exception) {
                // Any exception, such as a URL resolution or network failure, yields the default
                // error before it is logged.
                withContext(Dispatchers.Main) {
                    state.value = Event(ErrorState(message = UserMessage.defaultError))
                }
                Logger.error(exception)
            }
        }
    }

}
