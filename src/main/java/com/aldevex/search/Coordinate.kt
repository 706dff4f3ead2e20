/*
 * An immutable map point that kotlinx can serialize to JSON and that is Parcelable, written by
 * hand as three doubles.
 */
package com.aldevex.search

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * A point on the map in degrees, with an altitude in metres (0 when unknown).
 */
@Serializable
data class Coordinate @JvmOverloads constructor(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double = 0.0
) : Parcelable {

    /**
     * Distance in metres from this point to the location, along the earth's surface.
     */
    fun distanceTo(location: Location): Double {
        // distanceBetween puts the distance in metres, as a float, into the array's first slot;
        // altitude plays no part.
        val results = FloatArray(1)
        Location.distanceBetween(latitude, longitude, location.latitude, location.longitude, results)
        return results[0].toDouble()
    }

    /**
     * Gives only latitude and longitude joined by a comma, e.g. "40.5,-73.9"; altitude is left
     * out.
     */
    override fun toString(): String {
        return "$latitude,$longitude"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order latitude, longitude, altitude must match the three readDouble calls in
     * createFromParcel, which pass them by position to the constructor.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(latitude)
        out.writeDouble(longitude)
        out.writeDouble(altitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Coordinate> = object : Parcelable.Creator<Coordinate> {
            override fun createFromParcel(parcel: Parcel): Coordinate {
                return Coordinate(parcel.readDouble(), parcel.readDouble(), parcel.readDouble())
            }

            override fun newArray(size: Int): Array<Coordinate?> {
                return arrayOfNulls(size)
            }
        }
    }
}
