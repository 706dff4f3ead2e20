package app.galmevia

import com.aldevex.commute.models.GalmeViaResult
import com.aldevex.http.HttpUtils
import com.aldevex.models.BaseModel
import com.aldevex.search.Coordinate
import com.aldevex.search.CoordinateRegionPolygon
import logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.InputStream

/**
 * Parses the JSON response from the GalmeVia commute (isochrone) API.
 */
class GalmeViaParser {

    /**
     * Parses the response of the GalmeVia API into a walkable region polygon.
     *
     * @param inputStream the input stream for the response
     * @return a GalmeViaResult object or null if an error occurs
     */
    fun parse(inputStream: InputStream): BaseModel? {
        try {
            val parsedResult = GalmeViaResult()

            // read the input stream to a string
            val responseString = HttpUtils.readStream(inputStream)

            // parse the response string
            val json = JSONObject(responseString)

            // retrieve the status
            parsedResult.status = json.optString("status", "")

            // extract the response object
            val response = json.getJSONObject("response")

            // populate fields
            parsedResult.origin = response.optString("origin", "")
            parsedResult.mode = response.optString("mode", "")
            parsedResult.precision = response.optInt("precision", 0)
            parsedResult.time = response.optInt("time", 0)

            // extract the geometry object
            val geometry = response.getJSONObject("geometry")
            // getString throws when type is missing, unlike the opt calls above, which fall back
            // to defaults.
            parsedResult.type = geometry.getString("type")

            // extract the coordinates array
            val coordinates = geometry.getJSONArray("coordinates")

            // prepare a list to store the polygons
            val polygons: MutableList<CoordinateRegionPolygon> = ArrayList<CoordinateRegionPolygon>()

            // iterate through the polygons
            val polygonsCount = coordinates.length()
            // Each entry of coordinates is one polygon, given as an array of rings.
            for (i in 0..<polygonsCount) {
                val polygonsChild = coordinates.getJSONArray(i)

                // iterate the polygon's coordinates
                val polygonCount = polygonsChild.length()
                // Stays null when a polygon has no rings, so empty entries are dropped below.
                var polygon: CoordinateRegionPolygon? = null
                for (j in 0..<polygonCount) {
                    val polygonChild = polygonsChild.getJSONArray(j)

                    // Ring 0 is the outer boundary, and every later ring is added as a hole in
                    // that polygon.
                    if (j == 0) {
                        // parse the first element
                        polygon = this.parsePolygon(polygonChild)
                    } else if (polygon != null) {
                        polygon.addPocket(this.parseCoordinates(polygonChild))
                    }
                }

                // only add valid polygons
                if (polygon != null) {
                    // add the current polygon to the list
                    polygons.add(polygon)
                }
            }

            // assign the polygons
            parsedResult.coordinates = polygons

            // Only JSONException is caught. Other exceptions from reading the stream propagate to
            // the caller.
            return parsedResult
        } catch (e: JSONException) {
            Logger.error(e, "Error parsing GalmeVia result")
        }

        return null
    }

    /**
     * Parses JSON coordinates (GeoJSON uses lon/lat order) into a list of
     * [Coordinate]s (lat, lon).
     *
     * @param coordinates the JSON coordinate array
     * @return a list of coordinates
     */
    @Throws(JSONException::class)
    protected fun parseCoordinates(coordinates: JSONArray): MutableList<Coordinate> {
        val output: MutableList<Coordinate> = ArrayList()

        val coordinatesCount = coordinates.length()
        for (i in 0..<coordinatesCount) {
            val coordinate = coordinates.getJSONArray(i)
            // Each point is [lon, lat], so the two values are swapped before building the
            // Coordinate.
            val lon = coordinate.getDouble(0)
            val lat = coordinate.getDouble(1)
            output.add(Coordinate(lat, lon))
        }

        return output
    }

    /**
     * Parses JSON coordinates into a [CoordinateRegionPolygon].
     *
     * @param coordinates the JSON coordinate array
     * @return a polygon
     */
    @Throws(JSONException::class)
    protected fun parsePolygon(coordinates: JSONArray): CoordinateRegionPolygon? {
        // start with a blank polygon
        val polygon = CoordinateRegionPolygon()

        // add each coordinate, read in lon/lat order
        val coordinatesCount = coordinates.length()
        for (i in 0..<coordinatesCount) {
            val coordinate = coordinates.getJSONArray(i)
            // Same [lon, lat] order as parseCoordinates. Points after index 1 are ignored.
            val lon = coordinate.getDouble(0)
            val lat = coordinate.getDouble(1)
            polygon.addLatLng(lat, lon)
        }

        return polygon
    }

    companion object {
        /** the log label */
        private val TAG: String? = GalmeViaParser::class.java.simpleName
    }
}
