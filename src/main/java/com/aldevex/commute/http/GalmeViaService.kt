/*
 * Wraps two HTTP calls that share one API key. Each call builds a URL for the request, runs it
 * through the base service, and parses the response stream. One call builds a polygon URL and the
 * other a route URL, and each uses its own parser. Both return null when the base service yields
 * no stream.
 */
package com.aldevex.commute.http

import com.aldevex.commute.models.GalmeViaResult
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.BaseHttpService
import app.galmevia.GalmeViaParser
import app.galmevia.GalmeViaTravelTimeParser
import app.galmevia.GalmeViaRequest
import app.agent2.GalmeViaRequests
import java.io.IOException

/**
 * An HTTP service for Walk Score requests
 */
internal class GalmeViaService(
    private val mApiKey: String
) : BaseHttpService() {

    @Throws(IOException::class, AldeVexException::class)
    fun fetchGalmeVia(galmeViaRequest: GalmeViaRequest): GalmeViaResult? {
        val url = GalmeViaRequests.buildPolygonUrl(galmeViaRequest, mApiKey)
        val inputStream = executeRequest(url)

        val parser = GalmeViaParser()
        return if (inputStream != null) {
            // The cast throws if the parser returns anything other than a GalmeViaResult, instead
            // of returning null as fetchTravelTime does.
            parser.parse(inputStream) as GalmeViaResult
        } else null
    }

    @Throws(IOException::class, AldeVexException::class)
    fun fetchTravelTime(galmeViaRequest: GalmeViaRequest): GalmeViaResult? {
        val url = GalmeViaRequests.buildRouteUrl(galmeViaRequest, mApiKey)
        val inputStream = executeRequest(url)

        val parser = GalmeViaTravelTimeParser()

        if (inputStream != null) {
            val model = parser.parse(inputStream)

            // Any parser result that is not a GalmeViaResult is treated like no response.
            if (model is GalmeViaResult) {
                return model
            }
        }

        return null
    }
}
