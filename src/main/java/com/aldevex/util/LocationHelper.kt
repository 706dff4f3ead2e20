/*
 * Tracks the device position through the platform LocationManager and publishes each accepted fix
 * on the EventBus as a sticky LocationUpdate. startLocationUpdates checks permissions, cancels any
 * earlier timeout and listener registration, seeds lastLocation from the newest cached fix across
 * providers if it is under fifteen minutes old, then registers this object on the best enabled
 * fine-accuracy provider. onLocationChanged filters each fix against lastLocation and
 * minDistanceMeters, and when minTimeMillis is zero it stops updates once accuracy drops under 20
 * metres. In the zero-interval repeating mode a 30-second handler timeout stops updates and posts
 * the last fix, marked as a timeout.
 */
package com.aldevex.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.text.format.DateUtils
import androidx.core.content.ContextCompat
import app.brand.BrandConfig
import com.aldevex.exceptions.PermissionDeniedException
import com.aldevex.search.CoordinateRegion
import events.EventBus
import logging.Logger

class LocationHelper(context: Context) : LocationListener {
    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds the
     * helper, and the timeout runs on that thread.
     */
    private val handler = Handler()
    /**
     * Most recent accepted fix; it is the baseline for filtering new fixes and the value posted on
     * timeout.
     */
    private var lastLocation: Location? = null
    /**
     * Zero means "stop as soon as a fix is accurate enough"; stopUpdates resets it to zero.
     */
    private var minTimeMillis: Long = 0
    /**
     * New fixes this close to lastLocation or closer are dropped unless their accuracy improves
     * enough.
     */
    private var minDistanceMeters: Float = 0f
    /**
     * Non-null exactly while a timeout is pending, which lets scheduleTimeout avoid posting a
     * second one.
     */
    private var timeoutRunnable: Runnable? = null

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * The default location to use when defaulting to the market location.
     */
    private val defaultRegion: CoordinateRegion? =
        BrandConfig.getInstance().getMinMaxRegion("mraMarketDefaultRegion")

    /**
     * The location can be null only when onTimeout fires before any fix was found; postLocation
     * always passes a real fix.
     */
    class LocationUpdate(val location: Location?, private val isLocationTimeout: Boolean = false)

    /**
     * Unlike postLocation this posts a plain event, not a sticky one, and it stops updates first
     * so no later fix follows the timeout.
     */
    private fun onTimeout() {
        Logger.log("Location helper timed out. Sending location: $lastLocation")
        stopUpdates()
        EventBus.post(LocationUpdate(lastLocation, true))
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    fun hasLocationPermission(context: Context) =
        PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

    /**
     * Zero time with singleUpdate takes the one-shot branch, so no timeout is scheduled and
     * minTimeMillis becomes zero.
     */
    @Throws(PermissionDeniedException::class)
    fun requestSingleLocation(): Unit? = startLocationUpdates(0, 0, true)

    @Throws(PermissionDeniedException::class)
    fun findBestLastKnownLocation(): Location? {
        PermissionHelper.checkPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        // Includes disabled providers; those with no cached fix return null and are skipped.
        val providers = locationManager.allProviders
        var bestLocation: Location? = null
        var bestAccuracy = Float.MAX_VALUE
        var bestTime = Long.MIN_VALUE
        for (provider in providers) {
            val location = locationManager.getLastKnownLocation(provider) ?: continue
            val accuracy = location.accuracy
            val time = location.time
            // The newer fix always wins whatever its accuracy: a 100 m fix taken 5 seconds later
            // replaces a 5 m fix.
            if (time > bestTime) {
                bestLocation = location
                bestAccuracy = location.accuracy
                bestTime = time
            } else if (bestAccuracy == Float.MAX_VALUE && accuracy < bestAccuracy) {
                bestLocation = location
                bestAccuracy = accuracy
            }
        }
        Logger.log("Last known location: $bestLocation")
        return bestLocation
    }

    /**
     * At most one timeout is pending at a time, and it fires 30 seconds after scheduling.
     */
    private fun scheduleTimeout() {
        if (timeoutRunnable == null) {
            Logger.log("Creating location timeout callback")
            Runnable { onTimeout() }.let {
                timeoutRunnable = it
                handler.postDelayed(it, DateUtils.SECOND_IN_MILLIS * 30)
            }
        }
    }

    @Throws(PermissionDeniedException::class)
    fun startLocationUpdates(minTime: Long = 5000L, minDistance: Int = 50, singleUpdate: Boolean = false) {
        PermissionHelper.checkPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        // Clearing the old timer and listener first keeps repeated calls from stacking callbacks.
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null

        locationManager.removeUpdates(this)

        minTimeMillis = minTime
        minDistanceMeters = minDistance.toFloat()
        // Only seeds from the cache when no fix is held yet; a held fix is kept as the baseline.
        if (lastLocation == null) {
            lastLocation = findBestLastKnownLocation()
        }
        // A stale cached fix is dropped so it is neither posted nor used for filtering; a fresh
        // one is posted at once as a sticky event.
        if (!isFresh(lastLocation)) lastLocation = null else lastLocation?.let {
            postLocation(it)
        }

        // getBestProvider is asked for enabled providers only; if none matches it returns null and
        // nothing is registered or scheduled.
        Criteria().apply {
            accuracy = Criteria.ACCURACY_FINE
            horizontalAccuracy = Criteria.ACCURACY_HIGH
        }.let {
            locationManager.getBestProvider(it, true)
        }?.let {
            Logger.log("Starting location updates for %s", it)
            // The platform distance is always 0 because distance filtering happens in
            // onLocationChanged. A positive minTime repeats at that interval; zero polls every 5
            // seconds under the 30-second timeout.
            when {
                singleUpdate -> locationManager.requestSingleUpdate(it, this, null)
                minTime > 0L -> locationManager.requestLocationUpdates(it, minTime, 0f, this)
                else -> {
                    locationManager.requestLocationUpdates(it, DateUtils.SECOND_IN_MILLIS * 5, 0f, this)
                    scheduleTimeout()
                }
            }
        }
    }

    fun stopUpdates() {
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null

        locationManager.removeUpdates(this)
        minTimeMillis = 0
    }

    /**
     * With minDistanceMeters 50, an old fix of 30 m accuracy and a new one of 15 m only 10 m away
     * is accepted, since accuracy improved and the old value exceeds 20; with an old 15 m and a
     * new 10 m it is dropped. With no lastLocation every fix is accepted.
     */
    override fun onLocationChanged(newLocation: Location) {
        lastLocation?.let { oldLocation ->
            val improved = newLocation.hasAccuracy() && oldLocation.hasAccuracy() && newLocation.accuracy < oldLocation.accuracy
            if (!(improved && oldLocation.accuracy > 20) &&
                newLocation.distanceTo(oldLocation) <= minDistanceMeters
            ) {
                return
            }
        }
        newLocation.apply {
            // The fix time is replaced with the receive time, so isFresh later measures age from
            // when the fix arrived.
            time = System.currentTimeMillis()
        }
        postLocation(newLocation)
        lastLocation = newLocation
        // A repeating request with a positive minTime never stops here.
        if (minTimeMillis == 0L && newLocation.hasAccuracy() && newLocation.accuracy < 20) {
            stopUpdates()
        }
    }

    private fun postLocation(newLocation: Location) {
        EventBus.postSticky(LocationUpdate(newLocation))
    }

    override fun onProviderDisabled(provider: String) {
        Logger.log("$provider location provider is disabled")
    }

    override fun onProviderEnabled(provider: String) {
        Logger.log("$provider location provider is enabled")
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        Logger.log("$provider status has changed to $status")
    }

    companion object {
        private val TAG = LocationHelper::class.java.simpleName


        /**
         * Null is never fresh; a fix 14 minutes old is fresh, one exactly 15 minutes old is not.
         */
        fun isFresh(location: Location?): Boolean {
            val now = System.currentTimeMillis()
            return location != null && now - location.time < 15 * DateUtils.MINUTE_IN_MILLIS
        }

        const val MAX_RETRY_COUNT = 8
    }
}
