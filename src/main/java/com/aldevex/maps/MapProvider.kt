/*
 * Picks the brand's main map screen from BrandConfig flags and checks whether Google Play services
 * can supply a map.
 */
package com.aldevex.maps

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.brand.BrandConfig
import com.aldevex.activities.HsMapActivity
import com.aldevex.activities.MapActivity
import com.aldevex.activities.MapMlsSwitchingActivity
import com.aldevex.fragments.MraMapFragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import map.GoogleMapFragment

/**
 * Chooses the main (map) screen for the brand and the map that it shows.
 */
object MapProvider {

    enum class Provider { GOOGLE, NONE }

    /**
     * The brand's main screen: the MLS-switching map where the brand switches MLSes, the map
     * that follows search-context changes where the search context is loaded at run time, else
     * the plain map.
     */
    @JvmStatic
    fun getMainActivityClass(): Class<out Activity> {
        val brand = BrandConfig.getInstance()
        return when {
            // MLS switching is checked first, so a brand with both flags gets
            // MapMlsSwitchingActivity.
            brand.getBoolean("mraMlsSwitchingEnabled") -> MapMlsSwitchingActivity::class.java
            brand.getBoolean("mraDynamicSearchContext") -> HsMapActivity::class.java
            else -> MapActivity::class.java
        }
    }

    /**
     * Builds an explicit Intent for whichever class getMainActivityClass picks, so the flag checks
     * run on every call.
     */
    @JvmStatic
    fun getMainActivityIntent(context: Context): Intent = Intent(context, getMainActivityClass())

    /**
     * The map provider this device can use; when there is none, onUnavailable receives the
     * Google Play services status code.
     */
    @JvmStatic
    fun resolve(activity: Activity, onUnavailable: (Int) -> Unit): Provider {
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
        // Only SUCCESS counts; any other status, such as an update being required, is passed to
        // onUnavailable before NONE is returned.
        if (status == ConnectionResult.SUCCESS) {
            return Provider.GOOGLE
        }
        // onUnavailable runs synchronously, before resolve returns.
        onUnavailable(status)
        return Provider.NONE
    }

    /** The map fragment for the provider; without one the Google map stays empty. */
    @JvmStatic
    fun newMapFragment(provider: Provider): MraMapFragment = GoogleMapFragment()
}
