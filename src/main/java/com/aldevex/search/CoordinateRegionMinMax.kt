/*
 * Represents a rectangular latitude/longitude region by its four bounds and derives its center,
 * spans and point containment from them. It can be serialized with kotlinx.serialization under the
 * name CoordinateRegionMinMax and passed through Android Parcels, where writeToParcel writes the
 * bounds in the same order the creator reads them back.
 */
package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("CoordinateRegionMinMax")
class CoordinateRegionMinMax(
    override var minLatitude: Double = 0.0,
    override var minLongitude: Double = 0.0,
    override var maxLatitude: Double = 0.0,
    override var maxLongitude: Double = 0.0
) : CoordinateRegion() {

    class ParcelCreator : Parcelable.Creator<CoordinateRegionMinMax> {
        override fun createFromParcel(`in`: Parcel): CoordinateRegionMinMax {
            // Reads min latitude, min longitude, max latitude and max longitude by position, in
            // writeToParcel's order, so reordering either side swaps bounds.
            return CoordinateRegionMinMax(`in`.readDouble(), `in`.readDouble(), `in`.readDouble(), `in`.readDouble())
        }

        override fun newArray(size: Int): Array<CoordinateRegionMinMax?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Midpoint of the bounds, e.g. min 10 and max 20 give 15.
     */
    override val centerLatitude: Double
        get() = (minLatitude + maxLatitude) / 2.0

    override val centerLongitude: Double
        get() = (minLongitude + maxLongitude) / 2.0

    /**
     * Negative when a min exceeds its max, since the constructor accepts any values.
     */
    override val latitudeSpan: Double
        get() = maxLatitude - minLatitude

    override val longitudeSpan: Double
        get() = maxLongitude - minLongitude

    override fun contains(latitude: Double, longitude: Double): Boolean {
        // All four edges are inclusive, so a point on the border counts as inside.
        return latitude >= minLatitude && latitude <= maxLatitude && longitude >= minLongitude && longitude <= maxLongitude
    }

    override fun toString(): String {
        // Uses the default locale, so the decimal separator can be a comma.
        return String.format(
            Locale.getDefault(),
            "[minLat, minLng, maxLat, maxLng] = %f, %f, %f, %f\n[latSpan, lngSpan] = %f, %f",
            minLatitude, minLongitude, maxLatitude, maxLongitude,
            latitudeSpan, longitudeSpan
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(minLatitude)
        out.writeDouble(minLongitude)
        out.writeDouble(maxLatitude)
        out.writeDouble(maxLongitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoordinateRegionMinMax> = ParcelCreator()
    }
}
