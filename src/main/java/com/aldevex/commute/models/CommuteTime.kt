/*
 * Holds one commute destination with its settings, per-mode travel minutes and fetched polygons,
 * and can be passed through a Parcel. The fields marked transient are left out of Gson storage,
 * and isDirty sits outside the constructor, so it is also left out of the parcel, equals and copy.
 * Setting isDirty to true notifies CommuteTimeManager to refetch. writeToParcel and
 * createFromParcel must keep exactly the same field order and the same presence flags.
 */
package com.aldevex.commute.models

import android.os.Parcel
import android.os.Parcelable
import com.aldevex.commute.CommuteTimeManager
import com.aldevex.commute.constants.CommuteType
import com.aldevex.search.CoordinateRegionMinMax
import com.aldevex.search.CoordinateRegionPolygon
import java.util.UUID

data class CommuteTime(

        private var id: UUID? = null,
        var name: String? = null,
        var address: String? = null,

        var position: Int = -1,

        var duration: Int = 30,
        var arrivalTime: Int = 9,
        var isActive: Boolean = true,
        var isRushHour: Boolean = false,
        var latitude: Double = 0.0,
        var longitude: Double = 0.0,
        var commuteType: CommuteType? = CommuteType.DRIVE,
        @Transient private var travelTimeValues: TravelTime = TravelTime(),

        @Transient var hasLoaded: Boolean = false,

        @Transient var polygons: List<CoordinateRegionPolygon>? = null) : Parcelable {

    fun getId(): String? {
        return id?.toString()
    }

    /**
     * Kept as a UUID, but exposed as a String by getId, which returns null when no id has been
     * set.
     */
    fun setId(id: UUID?) {
        this.id = id
    }

    /**
     * Set while the commute time was edited since its polygons were last fetched (a new one has
     * never been fetched); reset() clears it. Marking a time dirty tells the manager, which then
     * fetches it again.
     */
    @Transient
    var isDirty: Boolean = true
        set(value) {
            // The initializer of true writes the backing field directly, so constructing an
            // instance does not notify the manager; only an explicit assignment of true does.
            field = value
            if (value) CommuteTimeManager.getInstance().updateDirtyState()
        }

    fun reset() {
        isDirty = false
    }

    fun hasPolygons(): Boolean {
        return if (polygons != null) {
            !polygons.isNullOrEmpty()
        } else false
    }

    val polygonBounds: CoordinateRegionMinMax?
        get() {
            if (!hasPolygons()) {
                return null
            }

            // Copied into a local because a mutable property cannot be smart-cast to non-null.
            val polygons = polygons ?: return null

            // Takes the smallest minimum and largest maximum across all polygons. For example,
            // latitude ranges 1 to 2 and 1.5 to 3 give bounds of 1 to 3.
            val minLatitude = polygons.minOf { it.minLatitude }
            val minLongitude = polygons.minOf { it.minLongitude }
            val maxLatitude = polygons.maxOf { it.maxLatitude }
            val maxLongitude = polygons.maxOf { it.maxLongitude }

            return CoordinateRegionMinMax(minLatitude, minLongitude, maxLatitude, maxLongitude)
        }

    fun getTravelMinutes(type: CommuteType): Int {
        // The when has no else branch, so adding a CommuteType constant stops this and
        // setModeTravelTime from compiling until it is handled.
        return when (type) {
            CommuteType.DRIVE -> travelTimeValues.driveTime
            CommuteType.TRANSIT -> travelTimeValues.transitTime
            CommuteType.WALK -> travelTimeValues.walkTime
            CommuteType.BIKE -> travelTimeValues.bikeTime
        }
    }

    fun setModeTravelTime(type: CommuteType, minutes: Int) {
        when (type) {
            CommuteType.DRIVE -> travelTimeValues.driveTime = minutes
            CommuteType.TRANSIT -> travelTimeValues.transitTime = minutes
            CommuteType.WALK -> travelTimeValues.walkTime = minutes
            CommuteType.BIKE -> travelTimeValues.bikeTime = minutes
        }
    }

    fun clearTravelTimes() {
        travelTimeValues.clear()
    }

    // Parcelable

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null id is written as a null serializable and read back as null.
        out.writeSerializable(id)

        out.writeString(name)
        out.writeString(address)

        out.writeInt(position)

        out.writeInt(duration)
        out.writeInt(arrivalTime)

        out.writeInt(if (isActive) 1 else 0)
        out.writeInt(if (isRushHour) 1 else 0)

        out.writeDouble(latitude)
        out.writeDouble(longitude)

        // A 0 or 1 flag precedes the name, so the reader knows whether a string follows.
        if (commuteType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(commuteType!!.name)
        }

        // TravelTime writes its own fields at this point, and createFromParcel reads them back
        // with TravelTime.CREATOR at the same place.
        travelTimeValues.writeToParcel(out, flags)

        out.writeInt(if (hasLoaded) 1 else 0)

        if (polygons == null) {
            out.writeInt(0)
        } else {
            val myPolygons = this.polygons

            // Written as a presence flag, then the count, then each polygon in order. This keeps a
            // null list distinct from an empty one.
            out.writeInt(1)
            out.writeInt(myPolygons!!.size)

            for (polygon in myPolygons) {
                polygon.writeToParcel(out, flags)
            }
        }
    }

    /* creator */
    class CommuteTimeCreator : Parcelable.Creator<CommuteTime> {
        override fun createFromParcel(parcel: Parcel): CommuteTime {
            val id = parcel.readSerializable() as UUID?

            val name = parcel.readString()
            val address = parcel.readString()

            val position = parcel.readInt()

            val duration = parcel.readInt()
            val arrivalTime = parcel.readInt()

            val isActive = parcel.readInt() != 0
            val isRushHour = parcel.readInt() != 0

            val latitude = parcel.readDouble()
            val longitude = parcel.readDouble()

            // valueOf throws if the stored name matches no CommuteType constant.
            val commuteType = if (parcel.readInt() == 0) null else CommuteType.valueOf(parcel.readString()!!)

            val travelTimeValues = TravelTime.CREATOR.createFromParcel(parcel)

            val hasLoaded = parcel.readInt() != 0

            val polygons = if (parcel.readInt() == 0) {
                null
            } else {
                val len = parcel.readInt()
                // Polygons are read one after another in the order they were written.
                List(len) {
                    CoordinateRegionPolygon.CREATOR.createFromParcel(parcel)
                }
            }

            // isDirty is not passed in, so a copy read from a parcel starts dirty.
            return CommuteTime(id,
                    name,
                    address,
                    position,
                    duration,
                    arrivalTime,
                    isActive,
                    isRushHour,
                    latitude,
                    longitude,
                    commuteType,
                    travelTimeValues,
                    hasLoaded,
                    polygons)
        }

        override fun newArray(size: Int): Array<CommuteTime?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "CommuteTime(id=$id, " +
                "name=$name, " +
                "address=$address, " +
                "position=$position, " +
                "duration=$duration, " +
                "arrivalTime=$arrivalTime, " +
                "isActive=$isActive, " +
                "isRushHour=$isRushHour, " +
                "latitude=$latitude, " +
                "longitude=$longitude, " +
                "commuteType=$commuteType, " +
                "travelTimeValues=$travelTimeValues, " +
                "hasLoaded=$hasLoaded, " +
                "polygons=$polygons)"
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CommuteTime> = CommuteTimeCreator()
    }
}
