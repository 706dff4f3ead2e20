/*
 * Fetches travel times and reachable-area polygons for a CommuteTime from two sources: a
 * brand-configured drive-time service reached through NetworkService, and a GalmeViaService
 * created with an API key. Each request builds its payload and runs the blocking network work on
 * the IO dispatcher. It stores any travel time back into the CommuteTime and reports success or
 * failure to an optional listener on the Main dispatcher. Request functions catch their own
 * exceptions, log them and return null or nothing, so callers see failure only through the
 * listener or a null result. combinedTravelTimeTask runs one lookup per mode in parallel, then
 * hands the updated CommuteTime to CommuteTimeManager.
 */
package com.aldevex.commute.http

import app.agent2.GalmeViaRequests
import app.brand.BrandConfig
import com.aldevex.commute.CommutePolygonListener
import com.aldevex.commute.CommuteTimeListener
import com.aldevex.commute.CommuteTimeManager
import com.aldevex.commute.constants.CommuteType
import com.aldevex.commute.models.CommuteTime
import com.aldevex.commute.models.DriveTimePolygonRequest
import com.aldevex.commute.models.DriveTimeRouteRequest
import com.aldevex.db.network.NetworkService
import com.aldevex.http.resolveUrlString
import com.aldevex.search.Coordinate
import com.aldevex.search.CoordinateRegionPolygon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import logging.Logger

// The coordinates arrive as a flat list of value pairs, one pair per point.
private fun buildPolygon(coordinates: List<Double>): CoordinateRegionPolygon {
    // Integer division drops a trailing unpaired value, so five values give two points; each even
    // index is read as latitude and the index after it as longitude.
    val numberOfPoints = coordinates.size / 2
    val polygon = CoordinateRegionPolygon()
    for (index in 0 until numberOfPoints) {
        val latitude = coordinates[index * 2]
        val longitude = coordinates[index * 2 + 1]
        polygon.addLatLng(latitude, longitude)
    }
    return polygon
}

/**
 * Runs the four mode lookups concurrently within one scope. A mode whose stored minutes are zero
 * is treated as unknown and fetched, while any other value is reused without a request. The
 * fetches write their results into commuteTime themselves, so the awaited values are not used
 * here.
 */
suspend fun combinedTravelTimeTask(
    networkService: NetworkService,
    commuteTime: CommuteTime,
    galmeViaApiKey: String,
    coordinate: Coordinate?,
    listener: CommuteTimeListener?,
) = coroutineScope {
    val jobs = listOf(
        async {
            val walkTime = commuteTime.getTravelMinutes(CommuteType.WALK)
            if (walkTime == 0) executeGalmeViaRouteRequest(commuteTime, galmeViaApiKey, CommuteType.WALK, coordinate, listener) else walkTime
        },
        async {
            val bikeTime = commuteTime.getTravelMinutes(CommuteType.BIKE)
            if (bikeTime == 0) executeGalmeViaRouteRequest(commuteTime, galmeViaApiKey, CommuteType.BIKE, coordinate, listener) else bikeTime
        },
        async {
            val transitTime = commuteTime.getTravelMinutes(CommuteType.TRANSIT)
            if (transitTime == 0) executeGalmeViaRouteRequest(commuteTime, galmeViaApiKey, CommuteType.TRANSIT, coordinate, listener) else transitTime
        },
        async {
            val driveTime = commuteTime.getTravelMinutes(CommuteType.DRIVE)
            // Driving is the only mode sent to the drive-time service rather than to GalmeVia.
            if (driveTime == 0) executeDriveTimeRouteRequest(networkService, commuteTime, CommuteType.DRIVE, coordinate, listener) else driveTime
        },
    )
    // Waiting for all four jobs means the manager receives the object only after every fetched
    // mode has been stored or has failed; failed fetches return null rather than throwing.
    jobs.awaitAll()
    CommuteTimeManager.getInstance().replaceCommuteTime(commuteTime)
}

suspend fun executeDriveTimePolygonRequest(
    networkService: NetworkService,
    commuteTime: CommuteTime,
    listener: CommutePolygonListener?,
) {
    try {
        val request = DriveTimePolygonRequest(commuteTime)
        val api = networkService.api
        val config = BrandConfig.getInstance()
        // The endpoint comes from brand configuration and is resolved before use.
        val baseUrl = config.getString("mraDriveTimePolygonsURL")
        val url = resolveUrlString(baseUrl)
        val call = api.getDriveTimePolygon(url, request)

        // execute() blocks the calling thread, hence the switch to the IO dispatcher.
        val response = kotlinx.coroutines.withContext(Dispatchers.IO) {
            call.execute()
        }

        if (!response.isSuccessful) {
            // A non-success status becomes an exception so it takes the same logging and
            // onRequestFailed path as every other error below.
            throw Exception("Unsuccessful call to get polygons ${response.errorBody()}")
        }

        val body = response.body()
        // A missing polygon or a missing listener both count as a failure.
        body?.points?.let { polygon ->
            kotlinx.coroutines.withContext(Dispatchers.Main) {
                listener?.onPolygonsReceived(
                    commuteTime,
                    listOf(buildPolygon(polygon)),
                )
            }
        } ?: throw Exception(body?.message)
    } catch (e: Exception) {
        // With no listener, the error is still logged but the failure report is skipped.
        Logger.error(e)
        withContext(Dispatchers.Main) {
            listener?.onRequestFailed(commuteTime)
        }
    }
}

suspend fun executeDriveTimeRouteRequest(
    networkService: NetworkService,
    commuteTime: CommuteTime,
    commuteType: CommuteType,
    coordinate: Coordinate?,
    listener: CommuteTimeListener?,
): Int? {
    try {
        // A null coordinate throws here and lands in the catch block, so the listener gets
        // onRequestFailed and the function returns null.
        val request = DriveTimeRouteRequest(commuteTime, coordinate!!)
        val api = networkService.api
        val config = BrandConfig.getInstance()
        val url = config.getString("mraDriveTimeURL")
        val resolvedUrl = resolveUrlString(url)
        val call = api.getDriveTimeRoute(resolvedUrl, request)

        val travelTime = withContext(Dispatchers.IO) {
            val response = call.execute()
            if (!response.isSuccessful) {
                throw Exception("Unsuccessful call to get travel time ${response.errorBody()}")
            }

            val body = response.body()
            // A response without a travel time fails, using the body's message as the exception
            // text.
            val time = body?.travelTime?.toInt() ?: throw Exception(body?.message)
            // The value is stored under DRIVE before the listener is told, so the listener and
            // later readers of commuteTime see the same value.
            commuteTime.setModeTravelTime(CommuteType.DRIVE, time)
            time
        }

        withContext(Dispatchers.Main) {
            listener?.onTimeReceived(travelTime, commuteType)
        }
        return travelTime
    } catch (e: Exception) {
        Logger.error(e)
        withContext(Dispatchers.Main) {
            listener?.onRequestFailed()
        }
    }

    return null
}

suspend fun executeGalmeViaPolygonRequest(
    commuteTime: CommuteTime,
    galmeViaApiKey: String,
    listener: CommutePolygonListener?,
) {
    try {
        val request = GalmeViaRequests.createPolygonRequest(commuteTime)
        val result = withContext(Dispatchers.IO) {
            // A new service is created for each request with the given key.
            GalmeViaService(galmeViaApiKey).fetchGalmeVia(request)
        }

        // A null result and a result that fails isResponseOkay are both treated as failure.
        if (result == null || !result.isResponseOkay()) {
            throw Exception("No polygon results")
        }

        withContext(Dispatchers.Main) {
            // The coordinates check sits among the safe call's arguments, so it only runs, and
            // only throws, when a listener is present; that throw still reaches the outer catch.
            listener?.onPolygonsReceived(
                commuteTime,
                result.coordinates ?: throw Exception("No coordinates provided"),
            )
        }
    } catch (e: Exception) {
        Logger.error(e, "Result error")
        withContext(Dispatchers.Main) {
            listener?.onRequestFailed(commuteTime)
        }
    }
}

suspend fun executeGalmeViaRouteRequest(
    commuteTime: CommuteTime,
    galmeViaApiKey: String,
    commuteType: CommuteType,
    coordinate: Coordinate?,
    listener: CommuteTimeListener?,
): Int? {
    try {
        val request = GalmeViaRequests.createRouteRequest(
            commuteTime,
            commuteType,
            coordinate!!.latitude,
            coordinate.longitude,
        )

        val result = withContext(Dispatchers.IO) {
            GalmeViaService(galmeViaApiKey).fetchTravelTime(request)
        }

        if (result == null) {
            throw Exception("Travel time null")
        }

        val time = result.travelTime
        // The time is stored under the requested mode before the listener is notified on the Main
        // dispatcher.
        commuteTime.setModeTravelTime(commuteType, time)
        withContext(Dispatchers.Main) {
            listener?.onTimeReceived(time, commuteType)
        }
        return time
    } catch (e: Exception) {
        Logger.error(e)
        withContext(Dispatchers.Main) {
            listener?.onRequestFailed()
        }
    }

    // Reached only after a caught failure, including a null coordinate, so callers receive null
    // instead of an exception.
    return null
}
