/*
 * Receives fused location updates and only logs the latest location under the Location tag; a null
 * location logs as "null".
 */
package com.aldevex

import android.location.Location

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

import timber.log.Timber

class LocationUpdateCallback : LocationCallback() {

    override fun onLocationResult(locationResult: LocationResult) {
        val location: Location? = locationResult.lastLocation

        Timber.tag("Location").d(location.toString())
    }
}
