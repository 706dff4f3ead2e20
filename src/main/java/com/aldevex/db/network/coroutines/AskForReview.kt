/*
 * Asks the server, on the IO dispatcher, whether the user should be prompted for a review, given
 * their sentiment.
 */
package com.aldevex.db.network.coroutines

import com.aldevex.db.network.NetworkService
import com.aldevex.viewmodel.UserLikesAppSentiment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import logging.Logger

// Returns null when the request fails.
suspend fun checkReview(
    networkService: NetworkService,
    sentiment: UserLikesAppSentiment
): AskForReviewResponse? = coroutineScope {
    // The call is blocking, so it runs on the IO dispatcher instead of the caller's thread.
    return@coroutineScope withContext(Dispatchers.IO) {
        // A missing response body also yields null.
        return@withContext try {
            networkService.api.askForReview(sentiment).execute().body()
        } catch (e: Exception) {
            Logger.e(e)
            null
        }
    }
}
