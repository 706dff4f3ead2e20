/*
 * Declares the Retrofit calls the app makes, each returning a Call that the caller must enqueue or
 * execute. Methods taking a Url parameter hit the full address passed in, while the others resolve
 * their root-relative paths against the client's base host. Only getAndroidStrings carries Xml, so
 * its response is parsed by the XML converter, and the rest fall back to JSON.
 */
package com.aldevex.db.network

import com.aldevex.commute.models.DriveTimePolygonRequest
import com.aldevex.commute.models.DriveTimePolygonResponse
import com.aldevex.commute.models.DriveTimeRouteRequest
import com.aldevex.commute.models.DriveTimeRouteResponse
import com.aldevex.db.network.coroutines.AskForReviewResponse
import com.aldevex.models.DeleteAccountResponse
import com.aldevex.models.VerifyLoginResponse
import com.aldevex.util.StringsXml
import com.aldevex.viewmodel.UserLikesAppSentiment
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface NetworkApi {

    /**
     * Retrofit omits a header whose value is null, so null credentials send no auth headers.
     */
    @GET
    fun verifyLogin(@Url url:String, @Header("X-Auth-Username") username: String?, @Header("X-Auth-Password") password: String?): Call<VerifyLoginResponse>

    @POST
    fun getDriveTimeRoute(@Url url:String, @Body body:DriveTimeRouteRequest): Call<DriveTimeRouteResponse>

    @Xml
    @GET("/index.php/intranet/requirements/resource/{shortcode}/android/strings")
    fun getAndroidStrings(@Path("shortcode") shortcode:String): Call<StringsXml>

    @GET()
    fun deleteAccount(@Url url:String): Call<DeleteAccountResponse>

    @GET("/info/askforreview")
    fun askForReview(@Query("user_likes_app") userLikesApp: UserLikesAppSentiment): Call<AskForReviewResponse>

    /**
     * Sends a single multipart part to the shortcode path.
     */
    @Multipart
    @POST("/trace/network/{shortcode}")
    fun uploadNetworkLog(
        @Path("shortcode") shortcode: String,
        @Part filePart: MultipartBody.Part
    ): Call<NetworkLogResponse>

    @POST()
    fun getDriveTimePolygon(@Url url:String, @Body body: DriveTimePolygonRequest): Call<DriveTimePolygonResponse>
}
