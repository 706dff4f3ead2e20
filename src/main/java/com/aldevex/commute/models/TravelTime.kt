/*
 * Holds the travel minutes for each mode and parcels them as four ints in the order drive,
 * transit, walk, bike. The creator reads them back by position, so both orders must stay the same.
 * clear resets every mode to 0.
 */
package com.aldevex.commute.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The travel minutes of one commute time for each commute type; 0 means not fetched yet.
 */
data class TravelTime(
        var driveTime: Int = 0,
        var transitTime: Int = 0,
        var walkTime: Int = 0,
        var bikeTime: Int = 0) : Parcelable {

    fun clear() {
        driveTime = 0
        transitTime = 0
        walkTime = 0
        bikeTime = 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(driveTime)
        out.writeInt(transitTime)
        out.writeInt(walkTime)
        out.writeInt(bikeTime)
    }

    class TravelTimeCreator : Parcelable.Creator<TravelTime> {
        override fun createFromParcel(parcel: Parcel): TravelTime {
            return TravelTime(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<TravelTime?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Parcelable framework
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TravelTime> = TravelTimeCreator()
    }
}
