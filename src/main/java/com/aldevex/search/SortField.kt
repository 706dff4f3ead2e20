/*
 * Describes a sort as a field name plus a direction, usable with kotlinx serialization and Android
 * Parcel. Instances can be built from an OptionItem, whose tag is parsed into a SortOrder.
 * Parceling writes the field name and the enum constant name as two strings, which CREATOR reads
 * back in that order. The companion shares a default that sorts on the price field, descending.
 */
package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
class SortField(
    val fieldName: String,
    val sortOrder: SortOrder = SortOrder.ASCENDING
) : Parcelable {

    /**
     * A null value gives an empty field name, and the tag falls back to ascending when it is null or
     * unrecognised.
     */
    constructor(sortItem: OptionItem) : this(sortItem.value ?: "", sortItem.tag.parseSortOrder())

    /**
     * Concatenates with no separator, so fieldName "size" with DESCENDING gives "Descendingsize".
     */
    override fun toString(): String {
        return sortOrder.displayText + fieldName
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SortField) return false

        if (fieldName != other.fieldName) return false
        return sortOrder == other.sortOrder
    }

    override fun hashCode(): Int {
        var result = fieldName.hashCode()
        result = 31 * result + sortOrder.hashCode()
        return result
    }

    /**
     * The write order must match the read order in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fieldName)
        out.writeString(sortOrder.name)
    }

    enum class SortOrder(val displayText: String) {
        ASCENDING("Ascending"), DESCENDING("Descending")
    }

    companion object {

        private val defaultField = SortField(PropertyField.PRICE.getName(), SortOrder.DESCENDING)

        @JvmStatic
        val default: SortField
            get() = defaultField

        // Accepts either the enum constant name or its toString form; falls back to ascending.
        private fun String?.parseSortOrder(): SortOrder {
            // valueOf throws for an unknown name; the exception is swallowed so the search
            // continues.
            if (this == null) return SortOrder.ASCENDING

            try {
                return SortOrder.valueOf(this)
            } catch (ignored: Exception) {
            }

            return SortOrder.values()
                .firstOrNull { it.toString() == this } ?: SortOrder.ASCENDING
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SortField> {
            override fun createFromParcel(parcel: Parcel): SortField {
                // Both reads throw if a string is null, and valueOf throws if the stored name is
                // not a constant.
                return SortField(
                    parcel.readString()!!,
                    SortOrder.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<SortField?> {
                return arrayOfNulls(size)
            }
        }
    }
}
