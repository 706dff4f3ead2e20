package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import kotlinx.serialization.Serializable

/**
 * Polygon region built from a list of points, with optional pocket polygons
 * whose inside is excluded from the region.
 */
@Serializable
class CoordinateRegionPolygon(
    override var minLatitude: Double = 181.0,
    override var minLongitude: Double = 181.0,
    override var maxLatitude: Double = -181.0,
    override var maxLongitude: Double = -181.0,
    val points: MutableList<Coordinate> = ArrayList(),
    val pocketPoints: MutableList<List<Coordinate>>? = ArrayList()) : CoordinateRegion(), Iterable<Coordinate> {

    /** Pre-sizes the point list for [size] points */
    constructor(size: Int) : this(points = ArrayList(size)) {}

    /**
     * For an empty polygon the default bounds make this negative: -181 - 181 = -362. The bounds
     * only grow through expandBounds and never shrink, so removing points leaves them stale.
     */
    override val latitudeSpan: Double
        get() = (maxLatitude - minLatitude)

    override val longitudeSpan: Double
        get() = (maxLongitude - minLongitude)

    override fun halfLatitudeSpan(): Double {
        return latitudeSpan / 2
    }

    override fun halfLongitudeSpan(): Double {
        return longitudeSpan / 2
    }

    /**
     * Does nothing when pocketPoints is null. Pocket coordinates never touch the bounds, because
     * only the outer points feed expandBounds.
     */
    fun addPocket(points: List<Coordinate>) {
        pocketPoints?.add(points)
    }

    fun addLatLng(latitude: Double, longitude: Double) {
        addPoint(Coordinate(latitude, longitude))
    }

    fun addPoint(point: Coordinate) {
        points.add(point)
        expandBounds(point)
    }

    /**
     * Adds all the points first, then grows the bounds once per point, giving the same bounds as
     * calling addPoint for each.
     */
    fun addPoints(points: List<Coordinate>) {
        this.points.addAll(points)
        for (c in points) {
            expandBounds(c)
        }
    }

    /**
     * Each axis is checked on its own, and the 181/-181 defaults let the first point set all four
     * bounds. For example, points (10,20) and (5,30) give min latitude 5, max latitude 10, min
     * longitude 20 and max longitude 30.
     */
    fun expandBounds(c: Coordinate) {
        if (c.latitude < minLatitude) minLatitude = c.latitude
        if (c.longitude < minLongitude) minLongitude = c.longitude
        if (c.latitude > maxLatitude) maxLatitude = c.latitude
        if (c.longitude > maxLongitude) maxLongitude = c.longitude
    }

    fun toLatLngs(): List<LatLng> {
        val retval = ArrayList<LatLng>()
        for (point in points) {
            retval.add(LatLng(point.latitude, point.longitude))
        }
        return retval
    }

    /**
     * Returns null only when pocketPoints is null. An index outside the list throws.
     */
    fun getPocketAt(index: Int): List<Coordinate>? {
        return pocketPoints?.get(index)
    }

    fun getPoint(index: Int): Coordinate {
        return points[index]
    }

    /**
     * Returns null rather than false when pocketPoints is null. containsPoint compares with !=
     * false, so null still leads to isInPocket, which then returns false.
     */
    fun hasPockets(): Boolean? {
        return pocketPoints?.isNotEmpty()
    }

    fun size(): Int {
        return points.size
    }

    /**
     * Tests only the outer ring. Pockets and the stored bounds are not consulted here.
     */
    override fun containsLatLng(latitude: Double, longitude: Double): Boolean {
        return isInsidePolygon(points, latitude, longitude)
    }

    /**
     * True if any pocket contains the point. Once retval is true, the || skips the remaining ray
     * casts.
     */
    fun isInPocket(latitude: Double, longitude: Double): Boolean {
        var retval = false
        if (pocketPoints != null) for (pointsList in pocketPoints) {
            retval = retval || isInsidePolygon(pointsList, latitude, longitude)
        }
        return retval
    }

    /**
     * Removals through this iterator change points but leave the bounds as they were.
     */
    override fun iterator(): MutableIterator<Coordinate> {
        return points.iterator()

    }

    // Ray casting test: toggles on every polygon edge crossed by a ray from the point
    private fun isInsidePolygon(polygon: List<Coordinate>, latitude: Double, longitude: Double): Boolean {
        // An empty list gives zero iterations and so returns false.
        val sides = polygon.size
        // j starts at the last vertex, so the first edge checked runs from the last point back to
        // the first and closes the ring.
        var j = sides - 1
        var pointStatus = false
        for (i in 0 until sides) {
            val coordinateI = polygon[i]
            val coordinateJ = polygon[j]
            // The edge must straddle the point's latitude. The half-open < / >= test counts a
            // vertex lying exactly on that latitude for only one of its two edges, and it ensures
            // the two latitudes differ, so the division below never divides by zero.
            if (coordinateI.latitude < latitude && coordinateJ.latitude >= latitude || coordinateJ.latitude < latitude && coordinateI.latitude >= latitude) {
                // Interpolates the longitude where the edge meets the point's latitude and toggles
                // when that crossing lies below the point's longitude. For the square
                // (0,0),(0,10),(10,10),(10,0) and the point (5,5), only the edges at longitude 0
                // and 10 qualify. Only 0 < 5 toggles, so the result is inside.
                if (coordinateI.longitude + (latitude - coordinateI.latitude) / (coordinateJ.latitude - coordinateI.latitude) * (coordinateJ.longitude - coordinateI.longitude) < longitude) {
                    pointStatus = !pointStatus
                }
            }
            j = i
        }
        return pointStatus
    }

    companion object {
        /**
         * @return true if the point lies within the first polygon containing it and outside that polygon's pockets
         */
        @JvmStatic
        fun containsPoint(polygonList: List<CoordinateRegionPolygon>, latitude: Double, longitude: Double): Boolean {
            // The first polygon whose outer ring contains the point decides the result. If the
            // point is in one of its pockets, false is returned without trying later polygons.
            for (polygon in polygonList) {
                if (polygon.containsLatLng(latitude, longitude)) {
                    if (polygon.hasPockets() != false && polygon.isInPocket(latitude, longitude)) {
                        // inside a pocket - do not include it
                        return false
                    }

                    // yep we're in
                    return true
                }
            }
            return false
        }

        @JvmField
        val CREATOR: Parcelable.Creator<CoordinateRegionPolygon> = object : Parcelable.Creator<CoordinateRegionPolygon> {
            // The read order must mirror writeToParcel exactly: four bound doubles, the point
            // count and points, then a null flag followed by the pocket counts and points. The
            // bounds are restored as written, not recomputed.
            override fun createFromParcel(parcel: Parcel): CoordinateRegionPolygon {
                val minLatitude = parcel.readDouble()
                val minLongitude = parcel.readDouble()
                val maxLatitude = parcel.readDouble()
                val maxLongitude = parcel.readDouble()
                val coordinatesCount = parcel.readInt()
                val coordinates: ArrayList<Coordinate> = ArrayList(coordinatesCount)
                for (i in 0 until coordinatesCount) {
                    coordinates.add(Coordinate.CREATOR.createFromParcel(parcel))
                }
                var pockets: ArrayList<List<Coordinate>>? = null
                // A flag of 0 restores a null pocket list, which stays distinct from an empty one.
                if (parcel.readInt() != 0) {
                    val pocketsCount = parcel.readInt()
                    pockets = ArrayList(pocketsCount)
                    for (i in 0 until pocketsCount) {
                        val pocketCount = parcel.readInt()
                        val pocket: ArrayList<Coordinate> = ArrayList(pocketCount)
                        for (j in 0 until pocketCount) {
                            pocket.add(Coordinate.CREATOR.createFromParcel(parcel))
                        }
                        pockets.add(pocket)
                    }
                }
                return CoordinateRegionPolygon(minLatitude, minLongitude, maxLatitude, maxLongitude, coordinates, pockets)
            }

            override fun newArray(size: Int): Array<CoordinateRegionPolygon?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Bounds count as well as points, so two polygons with identical points but bounds passed in
     * differently through the constructor are unequal. List comparison is order-sensitive.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoordinateRegionPolygon) return false

        if (minLatitude != other.minLatitude) return false
        if (minLongitude != other.minLongitude) return false
        if (maxLatitude != other.maxLatitude) return false
        if (maxLongitude != other.maxLongitude) return false
        if (points != other.points) return false
        if (pocketPoints != other.pocketPoints) return false

        return true
    }

    /**
     * Uses the same six fields as equals, with a null pocket list hashing as 0, so equal objects
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = minLatitude.hashCode()
        result = 31 * result + minLongitude.hashCode()
        result = 31 * result + maxLatitude.hashCode()
        result = 31 * result + maxLongitude.hashCode()
        result = 31 * result + points.hashCode()
        result = 31 * result + (pocketPoints?.hashCode() ?: 0)
        return result
    }

    /**
     * Shows only the outer points, each followed by a space, e.g. "Points: [(1.0,2.0) ]". Bounds
     * and pockets are omitted.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Points: [")
        for (c in points) {
            sb.append('(')
            sb.append(c.latitude)
            sb.append(',')
            sb.append(c.longitude)
            sb.append(')')
            sb.append(' ')
        }
        sb.append(']')
        return sb.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(minLatitude)
        out.writeDouble(minLongitude)
        out.writeDouble(maxLatitude)
        out.writeDouble(maxLongitude)
        out.writeInt(points.size)
        for (i in points.indices) {
            points[i].writeToParcel(out, flags)
        }
        // An int flag records whether pocketPoints is null, because createFromParcel needs it to
        // tell a null list from an empty one.
        if (pocketPoints == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(pocketPoints.size)
            for (i in pocketPoints.indices) {
                out.writeInt(pocketPoints[i].size)
                for (j in pocketPoints[i].indices) {
                    pocketPoints[i][j].writeToParcel(out, flags)
                }
            }
        }
    }
}
