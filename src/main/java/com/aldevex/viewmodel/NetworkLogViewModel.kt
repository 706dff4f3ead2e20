/*
 * Uploads a network trace file to a support endpoint and reports the outcome as snackbars in a
 * fragment. showSendPrompt asks the user first, and uploadNetworkLogs posts a loading flag, writes
 * the file from harInterceptor on an IO coroutine, sends it as a multipart part and posts success
 * or error back to uiState on the main thread. A fragment observes uiState through createObserver,
 * which hands each event to showUploadResult. The dialog field keeps the prompt from being opened
 * twice.
 */
package com.aldevex.viewmodel

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope

import state.ErrorState
import state.LoadingFlagStatus
import state.LoadingStatus
import state.SuccessState

import com.google.android.material.snackbar.Snackbar
import com.aldevex.R
import com.aldevex.db.network.NetworkLogResponse
import com.aldevex.util.loading.UserMessage

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import event.Event

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logging.Logger

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class NetworkLogViewModel(application: Application) : NetworkAwareViewModel(application) {

    /**
     * Starts with a loading flag of false, so the first status a new observer sees is not-loading.
     */
    val uiState = MutableLiveData<Event<LoadingStatus>>(Event(
        LoadingFlagStatus(false)
    ))

    /**
     * Holds the last prompt so showSendPrompt can skip building a new one while it is still
     * showing.
     */
    private var dialog: AlertDialog? = null

    private fun showUploadResult(fragment: Fragment, event: Event<LoadingStatus>) {
        // Only a true loading flag is handled here, with an indefinite snackbar. Any other status
        // falls through to peekContent below. A missing view or context at any point makes the
        // method return without showing anything.
        event.getContentIfNotHandled().also { status ->
            if (status is LoadingFlagStatus && status.isLoading) {
                val snackbar = Snackbar.make(
                    fragment.view ?: return, "Uploading logs...",
                    Snackbar.LENGTH_INDEFINITE
                )
                snackbar.setTextColor(ContextCompat.getColor(fragment.context ?: return, R.color.white))
                    .show()
                return
            }
        }

        val state = event.peekContent()
        if (state is SuccessState) {
            val response = state.data as? NetworkLogResponse
            // A success state still counts as failure unless the body is a NetworkLogResponse with
            // status "success" and a non-null token.
            if (response == null || response.status != "success" || response.token == null) {
                val snackbar = Snackbar.make(
                    fragment.view ?: return,
                    "An error occurred while uploading logs",
                    Snackbar.LENGTH_LONG
                )
                snackbar.setTextColor(ContextCompat.getColor(fragment.context ?: return, R.color.white))
                    .show()
                return
            }
            val snackbar = Snackbar.make(
                fragment.view ?: return, "Success! Code: ${response.token}", Snackbar.LENGTH_INDEFINITE
            )
                .setAction("COPY") {
                    // The COPY action puts the token shown in the message on the clipboard.
                    copyTokenToClipboard(fragment, response, it)
                }
            snackbar.setTextColor(ContextCompat.getColor(fragment.context ?: return, R.color.white))
                .show()
        } else if (state is ErrorState) {
            val snackbar = Snackbar.make(
                fragment.view ?: return, "An error occurred while uploading logs",
                Snackbar.LENGTH_LONG
            )
            snackbar.setTextColor(ContextCompat.getColor(fragment.context ?: return, R.color.white))
                .show()
            return
        }
    }

    private fun copyTokenToClipboard(
        fragment: Fragment,
        response: NetworkLogResponse,
        view: View
    ) {
        // If the fragment has no context, nothing is copied.
        fragment.context?.apply {
            val clipboard =
                ContextCompat.getSystemService(this, ClipboardManager::class.java)
            val clip = ClipData.newPlainText("simple text", response.token.toString())
            clipboard?.setPrimaryClip(clip)
        }
    }

    /**
     * Each observer is bound to one fragment, so its snackbars attach to that fragment's view.
     */
    fun createObserver(fragment: Fragment): Observer<Event<LoadingStatus>> = Observer {
        showUploadResult(fragment, it)
    }

    fun showSendPrompt(context: Context) {
        // The check is true both when no dialog exists yet and when the previous one is no longer
        // showing.
        if (dialog?.isShowing != true) {
            dialog = MaterialAlertDialogBuilder(context).setTitle("Something wrong?")
                .setMessage("Would you like to send diagnostic information to the support team?")
                .setPositiveButton("Send") { di, _ ->
                    uploadNetworkLogs(context)
                    di.dismiss()
                }
                .setNegativeButton("Close") { di, _ ->
                    di.dismiss()
                }
                .show()
        }
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    fun uploadNetworkLogs(context: Context) {
        // setValue must run on the main thread, so this must be called from it. Later updates
        // inside the coroutine switch back with withContext(Dispatchers.Main).
        uiState.setValue(Event(LoadingFlagStatus(true)))
        viewModelScope.launch(Dispatchers.IO) {
            val file = networkService.harInterceptor.writeHarFile()
            // If the trace file could not be written, the error is posted and the coroutine stops
            // before any request is made.
            if (file == null) {
                withContext(Dispatchers.Main) {
                    uiState.setValue(Event(ErrorState(
                        message = UserMessage(
                            R.string.network_logging_error_har
                        )
                    )))
                }
                return@launch
            }
            val logFileBody = file.asRequestBody(
                "application/octet-stream".toMediaType()
            )
            // The file is sent under the form field "network_trace", keeping its own file name.
            val body = MultipartBody.Part.createFormData("network_trace", file.name, logFileBody)
            try {
                // execute() blocks until the response arrives, which is why this runs on
                // Dispatchers.IO.
                val response = networkService.api.uploadNetworkLog(
                    context.getString(R.string.SHORT_CODE), body
                ).execute()
                // Both an HTTP success code and a body status of "success" are required. Otherwise
                // the default error is posted and the code is logged.
                if (response.isSuccessful && response.body()?.status == "success") {
                    Logger.log("Success!")
                    Logger.log(response.body().toString())
                    withContext(Dispatchers.Main) {
                        uiState.setValue(Event(SuccessState(response.body())))
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        uiState.setValue(Event(ErrorState(message = UserMessage.defaultError)))
                    }
                    Logger.log("Error uploading network logs: ${response.code()} ${response.errorBody()?.toString()}")
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    uiState.setValue(Event(ErrorState(message = UserMessage.defaultError)))
                }
                Logger.logException(e)
            }
        }
    }
}
