/*
 * Fetches the current Firebase Messaging token and removes push registration for it.
 * getFirebaseToken turns the token task's completion listener into a suspend call.
 * unregisterFirebase uses that token when none is passed, runs unregister on the IO dispatcher,
 * then re-enables HTTP cookies whether or not it succeeded. unregisterFirebaseAsync starts this
 * without waiting.
 */
package com.aldevex.chat.tasks

import com.aldevex.BaseApplication
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.chat.ChatClient
import com.aldevex.http.BaseHttpService
import logging.Logger
import prefs.AppPreferences
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

suspend fun getFirebaseToken(): String? = suspendCancellableCoroutine { cont ->
    BaseApplication.app.firebaseMessaging.token.addOnCompleteListener { task ->
        if (!task.isSuccessful) {
            Logger.warn(task.exception, "getToken failed")
            // A failed task resumes with null instead of throwing, so a missing token ends as a
            // false result.
            cont.resume(null)
        } else {
            // Get new FCM registration token
            val token = task.result
            Logger.info("Registered FCM token = $token")
            cont.resume(token)
        }
    }
}

/**
 * Unregister a token from Firebase Messaging
 *
 * @param token The token to unregister or null to get from [getFirebaseToken]
 * @return True if unregister succeeded
 */
suspend fun unregisterFirebase(token: String? = null): Boolean {
    val fcmToken = token ?: getFirebaseToken()
    // With no token, unregister is skipped by short-circuit and the result is false.
    val result = fcmToken != null && unregister(fcmToken)

    BaseHttpService.setCookiesEnabled(true)
    Logger.info("Unregister successful? $result")
    return result
}

private suspend fun unregister(token: String) = withContext(Dispatchers.IO) {
    try {
        Logger.info("Unregistering FCM token: $token")
        BaseApplication.app.firebaseMessaging.isAutoInitEnabled = false
        BaseApplication.app.firebaseMessaging.deleteToken()

        AppPreferences.clearStoredToken()
        ActivityFeedNotificationUtil.unregisterDeviceForPush(token)

        // Only the chat server's answer sets the result; an exception in any earlier step yields
        // false.
        ChatClient.newInstance().unregisterPushToken(token).result == true
    } catch (ex: Exception) {
        Logger.logException(ex)
        false
    }
}

/**
 * Unregister FCM which requires a network connection to the server.
 */
fun unregisterFirebaseAsync() {
    // The result is discarded.
    GlobalScope.launch {
        unregisterFirebase()
    }
}
