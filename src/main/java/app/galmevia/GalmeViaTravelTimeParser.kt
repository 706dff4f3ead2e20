/*
 * Reads an HTTP response body as JSON and turns the first travel time of the first result into
 * whole minutes on a GalmeViaResult. It returns null when the JSON is malformed, or when a
 * required key or array entry is missing.
 */
package app.galmevia

import com.aldevex.commute.models.GalmeViaResult
import com.aldevex.http.HttpUtils
import com.aldevex.models.BaseModel
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import java.io.InputStream

class GalmeViaTravelTimeParser {

    fun parse(inputStream: InputStream): BaseModel? {
        val parsedResult = GalmeViaResult()

        // The stream is read before the try, so only JSON parsing errors are caught below.
        val responseString = HttpUtils.readStream(inputStream)

        try {
            val json = JSONObject(responseString)
            val response = json.getJSONObject("response")
            val results = response.getJSONArray("results")

            val result = results.getJSONObject(0)
            val travelTimes = result.getJSONArray("travel_times")

            // Stays 60 when the entry has no seconds key. Otherwise the seconds are truncated to
            // minutes, so "150" gives 2.
            var ttMins = 60
            val travelTime = travelTimes.getJSONObject(0)
            if (travelTime.has("seconds")) {
                val time = travelTime.getString("seconds")
                val ttSeconds = Integer.parseInt(time)
                ttMins = ttSeconds / 60
            }

            parsedResult.travelTime = ttMins

            return parsedResult
        } catch (e: JSONException) {
            Logger.exception(e, "Error parsing JSON response")
        }

        return null
    }

    companion object {
        private val TAG: String = GalmeViaTravelTimeParser::class.java.simpleName
    }
}
