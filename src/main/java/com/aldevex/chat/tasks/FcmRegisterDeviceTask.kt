package com.aldevex.chat.tasks

import app.brand.BrandConfig
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.aldevex.BaseApplication
import com.aldevex.chat.ChatClient
import com.aldevex.http.exceptions.UnauthorizedException
import logging.Logger
import prefs.AppPreferences
import io.intercom.android.sdk.push.IntercomPushClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handle registration of the device with the FCM server
 */
object FcmRegisterDeviceTask {
    interface RegistrationCallback {
        fun onResult(result: Result, token: String?)
    }

    suspend fun register(
        firebaseToken: String?,
        registrationHolder: RegistrationCallback,
        allowReAuthAttempt: Boolean
    ) {
        val token = firebaseToken ?: getFirebaseToken()

        val fm = BaseApplication.app.firebaseMessaging
        // Registration switches auto-init back on, since unregistering turns it off.
        if (!fm.isAutoInitEnabled) {
            fm.isAutoInitEnabled = true
        }
        // An empty or null token is reported as ERROR without contacting Google Play services or
        // the server.
        val result = if (token.isNullOrEmpty()) {
            Result.ERROR
        } else {
            executeRegister(token, allowReAuthAttempt)
        }

        // The callback always runs, even on error, and receives the token that was used, which may
        // be null.
        registrationHolder.onResult(result, token)
    }

    private suspend fun executeRegister(token: String?, allowReAuthAttempt: Boolean): Result = withContext(Dispatchers.IO) {
        try {
            // Check if google play services is available first, return if not
            val gp = GoogleApiAvailability.getInstance()
            if (gp.isGooglePlayServicesAvailable(BaseApplication.app) != ConnectionResult.SUCCESS) {
                return@withContext Result.ERROR
            }

            val oldToken = AppPreferences.getStoredToken()

            // Only re-register if the token has changed
            if (oldToken == token) {
                return@withContext Result.ALREADY_REGISTERED
            }

            // Push token changed for this app
            // Possibly delete the old token
            if (oldToken != null) {
                // A failure to drop the old token is only logged, so registration of the new token
                // still proceeds.
                try {
                    ChatClient.newInstance().unregisterPushToken(oldToken)
                } catch (e: Exception) {
                    Logger.warning(e, "Error while unregistering previous FCM token")
                }
            }

            // Stored state is reset before the server call, so a failed registration leaves no
            // stale token marked as registered.
            AppPreferences.resetTokenState()

            // Set the token on Intercom
            if (BrandConfig.getInstance().getBoolean("mraEnableIntercomSupport")) {
                Logger.info("Sending FCM token to intercom")
                val pushClient = IntercomPushClient()
                if (token != null) {
                    pushClient.sendTokenToIntercom(BaseApplication.app, token)
                }
            }

            // Proceed to register the new push token
            val result = ChatClient.newInstance().registerPushToken(token)

            // return with success/failure from server
            if (result.result == true) {
                // The token is stored only after the server confirms, which lets the next call
                // with the same token return ALREADY_REGISTERED without a network call.
                AppPreferences.markRegistered()
                AppPreferences.storeToken(token)

                return@withContext Result.SUCCESS
            } else if (result.error != null && result.error is UnauthorizedException) {
                // Prevent infinite loop
                if (!allowReAuthAttempt) {
                    Logger.info("Device registration failed with authentication error")
                    return@withContext Result.ERROR
                }

                // Attempt a reauth and then retry the register
                Logger.info("Attempting to re-authenticate user")
                ChatClient.newInstance().reauthenticate()
                // The retry passes false so a second unauthorized response ends with ERROR instead
                // of re-authenticating again. Its own result is returned to the caller.
                return@withContext executeRegister(token, allowReAuthAttempt = false)
            } else {
                Logger.info("Device registration failed for token: $token")
                // Clearing the stored token means the next attempt with this token registers again
                // rather than being skipped.
                AppPreferences.clearStoredToken()
                return@withContext Result.ERROR
            }
        } catch (ex: Exception) {
            Logger.error(ex, "Error registering token")
            AppPreferences.clearStoredToken()
            return@withContext Result.ERROR
        }
    }

    fun registerFirebaseAsync(
        scope: CoroutineScope? = GlobalScope,
        token: String? = null,
        allowReAuthAttempt: Boolean = false,
        registrationHolder: RegistrationCallback
    ) {
        (scope ?: GlobalScope).launch { register(token, registrationHolder, allowReAuthAttempt) }
    }

    // Status codes indicating results of registration
    enum class Result {
        ALREADY_REGISTERED,
        ERROR,
        SUCCESS
    }
}
