/*
 * Retrofit interface for the feed: loadFeed posts a FeedRequest as a JSON body to /load and
 * returns an unexecuted Call that yields a FeedResponse.
 */
package com.aldevex.db.network

import com.aldevex.activityfeed.models.FeedRequest
import com.aldevex.activityfeed.models.FeedResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface FeedNetworkServiceAPI {
    @POST("/load")
    @Headers(
        "Accept: */*",
        "Content-Type: application/json",
    )
    fun loadFeed(@Body request: FeedRequest): Call<FeedResponse>
}
