/*
 * Turns a centre and spans into the four bounds once, at construction, and the base class then
 * derives the centre and spans back from those bounds. The region parcels itself as centre and
 * spans, and CREATOR passes them straight back to the constructor.
 */
package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable

/**
 * A box on the map given by its centre and its full latitude and longitude spans in degrees: a
 * span of 0.02 reaches 0.01 either side of the centre.
 */
class CoordinateRegionCenterSpan(
    centerLatitude: Double,
    centerLongitude: Double,
    latitudeSpan: Double,
    longitudeSpan: Double
) : CoordinateRegion() {

    /**
     * Example: centre 40.0 with a latitude span of 0.02 gives minLatitude 39.99 and maxLatitude
     * 40.01. The bounds are vars, so a later change moves the centre and spans that writeToParcel
     * sends.
     */
    override var minLatitude: Double = centerLatitude - latitudeSpan / 2
    override var minLongitude: Double = centerLongitude - longitudeSpan / 2
    override var maxLatitude: Double = centerLatitude + latitudeSpan / 2
    override var maxLongitude: Double = centerLongitude + longitudeSpan / 2

    override fun describeContents(): Int {
        return 0
    }

    // Written as centre and spans, the order the constructor reads them back
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(centerLatitude)
        out.writeDouble(centerLongitude)
        out.writeDouble(latitudeSpan)
        out.writeDouble(longitudeSpan)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoordinateRegionCenterSpan> = object : Parcelable.Creator<CoordinateRegionCenterSpan> {
            override fun createFromParcel(parcel: Parcel): CoordinateRegionCenterSpan {
                return CoordinateRegionCenterSpan(parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readDouble())
            }

            override fun newArray(size: Int): Array<CoordinateRegionCenterSpan?> {
                return arrayOfNulls(size)
            }
        }
    }
}
