package com.aldevex.models

import android.os.Parcel
import android.os.Parcelable
import com.aldevex.FilterCriteria
import com.aldevex.apis.MraCartInfo

/**
 * Holds a saved search: its id and name, what the user may change about it, and its search criteria.
 *
 * "id": "...",
 * "name": "...",
 * "can_edit": true, // Can the user edit the search?
 * "can_edit_name": true, // Can the user edit just the name of the search?
 * "can_delete": true, // Can the user delete the search?
 * "criteria_description": "...", //optional
 * "notification_frequency": "DAILY", //optional
 * "criteria": {...}
 */
class SavedSearch : MraCartInfo {
    var canEdit = false
    var canEditName = false
    var canDelete = false
    var criteriaDescription: String? = null
    var notificationFrequency: NotificationFrequency? = null
    var criteria: FilterCriteria? = null

    /**
     * Instantiate a new SavedSearch from a parcel.
     */
    private constructor(`in`: Parcel) : super(`in`) {
        // The read order must mirror writeToParcel exactly: three flags as ints (1 means true),
        // description, frequency name, criteria. Any change must be made in both places.
        canEdit = `in`.readInt() == 1
        canEditName = `in`.readInt() == 1
        canDelete = `in`.readInt() == 1
        criteriaDescription = `in`.readString()
        // Null here means no frequency was written, and the field stays null.
        val notFreq = `in`.readString()
        if (notFreq != null) {
            try {
                // An unknown name is swallowed, so notificationFrequency stays null instead of
                // failing the unparcel.
                notificationFrequency = NotificationFrequency.valueOf(notFreq)
            } catch (ex: Exception) {
            }
            if (notificationFrequency == null) {
                // Couldn't find the value in the enumerated list? Let's try a string search by name
                for (nf in NotificationFrequency.values()) {
                    if (nf.toString() == notFreq) {
                        notificationFrequency = nf
                        break
                    }
                }
            }
        }

        //Get the criteria back from a parcelable
        criteria = `in`.readParcelable(SavedSearch::class.java.classLoader)
    }

    /**
     * Create a saved search
     * @param searchId
     * @param searchName
     */
    constructor(searchId: String, searchName: String) : super(searchId, searchName, -1, CartType.SavedSearch)

    /**
     * Returns the name of the saved search
     */
    override fun toString(): String {
        // Returns an empty string, never null, when no value is set.
        return value ?: ""
    }

    /**
     * Writes this object to a parcel.
     *
     * @param out   The parcel to write to
     * @param flags 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The base fields are written first because the parcel constructor reads them through
        // super(in) before these fields.
        super.writeToParcel(out, flags)
        out.writeInt(if (canEdit) 1 else 0)
        out.writeInt(if (canEditName) 1 else 0)
        out.writeInt(if (canDelete) 1 else 0)
        out.writeString(criteriaDescription)
        // The enum name is written, so valueOf can read it back. A null frequency writes a null
        // string.
        out.writeString(notificationFrequency?.name)

        //Write the criteria via a parcelable
        out.writeParcelable(criteria, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Required to allow Android to unflatten a parcel
         *
         * @return A new object with values from the parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SavedSearch> = object : Parcelable.Creator<SavedSearch> {
            override fun createFromParcel(`in`: Parcel): SavedSearch {
                return SavedSearch(`in`)
            }

            override fun newArray(size: Int): Array<SavedSearch?> {
                return arrayOfNulls(size)
            }
        }
    }
}
