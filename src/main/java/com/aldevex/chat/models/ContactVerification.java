/*
 * A name-check result filled by Gson and passed between Android components as a Parcelable. The
 * SerializedName alternates map status strings in lower or upper case to the enum. The status is
 * parcelled as a Serializable enum, so a null status round-trips as null.
 */
package com.aldevex.chat.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.aldevex.models.BaseModel;

/**
 * The server's name check of a chat contact (GET /info/namecheck?full_name=): whether the name
 * can be used as it is, must be confirmed by the user, or is refused.
 */
public class ContactVerification extends BaseModel implements Parcelable {

    /**
     * Gson's usual enum handling leaves status null when the server sends a status string not
     * listed here.
     */
    public enum VerificationStatus {
        @SerializedName(value = "ok", alternate = {"OK"})
        OK,
        @SerializedName(value = "verify", alternate = {"VERIFY"})
        VERIFY,
        @SerializedName(value = "reject", alternate = {"REJECT"})
        REJECT
    }

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("status")
    private VerificationStatus status;

    /**
     * No-argument constructor for Gson, which sets the fields by reflection.
     */
    public ContactVerification() {
    }

    /** Read order must match writeToParcel. */
    protected ContactVerification(Parcel in) {
        fullName = in.readString();
        status = (VerificationStatus) in.readSerializable();
    }

    public static final Parcelable.Creator<ContactVerification> CREATOR = new Parcelable.Creator<ContactVerification>() {
        @Override
        public ContactVerification createFromParcel(Parcel parcel) {
            return new ContactVerification(parcel);
        }

        @Override
        public ContactVerification[] newArray(int size) {
            return new ContactVerification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(fullName);
        parcel.writeSerializable(status);
    }

    public String getFullName() {
        return fullName;
    }

    public VerificationStatus getStatus() {
        return status;
    }
}
