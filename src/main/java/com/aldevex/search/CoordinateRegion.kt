/*
 * Subclasses supply the four bounds, and the centre, the spans and the containment test are all
 * derived from those bounds here. The class is Parcelable, and it is registered for kotlinx
 * polymorphic serialization through serializersModule. A JSON format must be built with that
 * module to read or write a CoordinateRegion value.
 */
package com.aldevex.search

import android.os.Parcelable
import kotlinx.serialization.Serializable
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

/**
 * A region of the map bounded by its min/max latitude and longitude: a plain box
 * (CoordinateRegionMinMax) or a drawn polygon (CoordinateRegionPolygon).
 */
@Serializable
abstract class CoordinateRegion : Parcelable {
    abstract var minLatitude: Double
    abstract var minLongitude: Double
    abstract var maxLatitude: Double
    abstract var maxLongitude: Double

    /**
     * Example: latitudes 40.0 to 41.0 give a centre of 40.5, a span of 1.0 and a half span of 0.5.
     */
    open val centerLatitude: Double
        get() = (minLatitude + maxLatitude) / 2.0

    open val centerLongitude: Double
        get() = (minLongitude + maxLongitude) / 2.0

    open val latitudeSpan: Double
        get() = maxLatitude - minLatitude

    open val longitudeSpan: Double
        get() = maxLongitude - minLongitude

    open fun halfLatitudeSpan(): Double {
        return latitudeSpan / 2
    }

    open fun halfLongitudeSpan(): Double {
        return longitudeSpan / 2
    }

    /**
     * True when the point lies within the region's bounds (edges included).
     */
    open fun containsLatLng(latitude: Double, longitude: Double): Boolean {
        // Uses plain comparisons on both axes, so a point exactly on an edge counts as inside.
        return latitude >= minLatitude && latitude <= maxLatitude && longitude >= minLongitude && longitude <= maxLongitude
    }

    /**
     * Delegates to containsLatLng; both are open, so a subclass can narrow either test.
     */
    open fun contains(latitude: Double, longitude: Double): Boolean {
        return containsLatLng(latitude, longitude)
    }

    companion object {
        /**
         * The serializers of the region kinds, for criteria that are written as JSON with their
         * regions.
         */
        @JvmStatic
        fun serializersModule(): SerializersModule = SerializersModule {
            // Lists the two subclasses kotlinx may write or read for a CoordinateRegion value,
            // along with their type discriminator.
            polymorphic(CoordinateRegion::class) {
                subclass(CoordinateRegionMinMax::class)
                subclass(CoordinateRegionPolygon::class)
            }
        }
    }
}
