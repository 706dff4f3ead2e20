/*
 * Holds a string resource with optional format arguments, plus a snackbar duration, action and
 * icon, and resolves the message to text against a Context. It also flattens itself into a Parcel
 * field by field. ParcelCreator reads the fields back in exactly the order writeToParcel writes
 * them. Before each nullable Int it reads a 0/1 presence marker, so any change to one side must be
 * made to the other.
 */
package com.aldevex.util.loading

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import com.aldevex.R

/**
 * A class for representing a localized user message.
 */
@Keep
data class UserMessage(
    @StringRes private val messageResId: Int,
    private val params: List<String>? = null,
    val duration: Int = Snackbar.LENGTH_LONG,
    @StringRes val actionResId: Int? = null,
    val actionKey: String? = null,
    @DrawableRes val icon: Int? = null
) : Parcelable {

    /**
     * A null or empty params list uses plain getString; otherwise each param fills the format
     * slots in list order.
     */
    fun resolveText(context: Context): String =
        if (params.isNullOrEmpty()) {
            context.getString(messageResId)
        } else {
            context.getString(messageResId, *params.toTypedArray())
        }

    @Keep
    class ParcelCreator : Parcelable.Creator<UserMessage> {
        override fun createFromParcel(parcel: Parcel): UserMessage {
            val messageResId = parcel.readInt()
            // A null list written by writeStringList reads back as null here.
            val params = parcel.createStringArrayList()
            val duration = parcel.readInt()

            // A marker of 0 means actionResId was null; otherwise the resource id follows as the
            // next int.
            val actionResId = if (parcel.readInt() == 0) null else {
                parcel.readInt()
            }

            val actionKey = parcel.readString()
            // Same marker scheme as actionResId, so a message with no icon takes one int and a
            // message with an icon takes two.
            val icon = if (parcel.readInt() == 0) null else {
                parcel.readInt()
            }

            return UserMessage(messageResId, params, duration, actionResId, actionKey, icon)
        }

        override fun newArray(size: Int): Array<UserMessage?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(messageResId)
        out.writeStringList(params)
        out.writeInt(duration)

        if (actionResId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(actionResId)
        }

        out.writeString(actionKey)

        if (icon == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(icon)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserMessage> = ParcelCreator()

        @JvmField
        val defaultError = UserMessage(R.string.an_error_has_occurred)
    }
}
