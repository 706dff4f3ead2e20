/*
 * A roster agent filled from JSON through the Gson SerializedName keys and passed between Android
 * components as a Parcelable. It answers Agent's getters from its own fields. Some of those
 * getters turn null into an empty string. Email and phone are not stored as fields: they are found
 * in the extras list by the action each extra parses to. addLocationToExtras and
 * addOfficeNameToExtras copy location and office name into that list as labelled entries. Each
 * call appends another entry.
 */
package com.aldevex.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.aldevex.R;

import java.util.ArrayList;
import java.util.List;

public class RosterAgent extends Agent {

    /**
     * Labels given to the entries that addOfficeNameToExtras and addLocationToExtras append.
     */
    public final static String LABEL_OFFICE = "Office";
    public final static String LABEL_LOCATION = "Location";

    @SerializedName("chat_recipient_id")
    private String mChatRecipientId;

    @SerializedName("id")
    private String mAgentId;

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastName;

    @SerializedName("mls_id")
    private String mMlsId;

    @SerializedName("name")
    private String mName;

    @SerializedName("photo_url")
    private String mImageUrl;

    @SerializedName("location")
    private String mLocation;

    @SerializedName("office_name")
    private String mOfficeName;

    @SerializedName("license_number")
    private String mLicenseNumber;

    @SerializedName("agent_listings")
    private String mAgentListingId;

    @SerializedName("extra")
    private List<RosterAgentExtra> mExtras;

    @SerializedName("app_dist")
    private boolean mIsBrandingAllowed;

    /**
     * Returns the value of the first extra whose parsed action equals type. For example, an extra
     * with action "tel:555-0100" matches PHONE. With no list or no match the result is an empty
     * string, but a matched extra's own value is returned as it is and may be null.
     */
    private String getExtraByType(RosterAgentExtra.Action type) {
        if (mExtras == null) {
            return "";
        }
        for (RosterAgentExtra extra : mExtras) {
            if (extra.getAction() == type) {
                return extra.getValue();
            }
        }
        return "";
    }

    /**
     * Creates the extras list if none was deserialized or parcelled.
     */
    public void addLocationToExtras() {
        if (!TextUtils.isEmpty(mLocation)) {
            if (mExtras == null) {
                mExtras = new ArrayList<>();
            }
            // The extra has a null action, so getAction reports it as UNKNOWN and it is never
            // found by getExtraByType or treated as a link.
            mExtras.add(new RosterAgentExtra(LABEL_LOCATION, mLocation, null));
        }
    }

    /**
     * Works like addLocationToExtras for the office name. A null or empty name adds nothing.
     */
    public void addOfficeNameToExtras() {
        if (!TextUtils.isEmpty(mOfficeName)) {
            if (mExtras == null) {
                mExtras = new ArrayList<>();
            }
            mExtras.add(new RosterAgentExtra(LABEL_OFFICE, mOfficeName, null));
        }
    }

    @Override
    public boolean isAgentEnabled() {
        return true;
    }

    @Override
    public String getAgentId() {
        return mAgentId;
    }

    @Override
    public String getFirstName() {
        return mFirstName;
    }

    @Override
    public String getLastName() {
        return mLastName;
    }

    @Override
    public String getMlsAgentId() {
        // Null becomes an empty string here, and getPhotoUrl and getHsAgentId do the same.
        return (mMlsId == null) ? "" : mMlsId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPhotoUrl() {
        return (mImageUrl == null) ? "" : mImageUrl;
    }
    @Override
    public String getLicenseNumber() {
        return mLicenseNumber;
    }

    public String getLocation() {
        return mLocation;
    }

    @Override
    public String getOfficeName() {
        return mOfficeName;
    }

    @Override
    public String getEmail() {
        return getExtraByType(RosterAgentExtra.Action.EMAIL);
    }

    @Override
    public Pair<Integer, String> getPhoneNumberAndLabel() {
        // The label is always the default string resource id; only the number comes from the PHONE
        // extra, or is empty when there is none.
        return Pair.create(R.string.agent_profile_phone_default_label, getExtraByType(RosterAgentExtra.Action.PHONE));
    }

    public String getHsAgentId() {
        return (mAgentId == null) ? "" : mAgentId;
    }

    public List<RosterAgentExtra> getExtras() {
        return mExtras;
    }

    public String getChatRecipientId() {
        return mChatRecipientId;
    }

    public String getAgentListingsId() {
        return mAgentListingId;
    }

    public boolean isBrandingAllowed() {
        return mIsBrandingAllowed;
    }

    public boolean isMyListingsEnabled() {
        // Any non-empty listing id counts as enabled.
        return !TextUtils.isEmpty(mAgentListingId);
    }

    public String getInitials() {
        // Takes the first char of each name, for example "Jane" and "Doe" give "JD". A first name
        // of "Ana" with a null last name gives "A".
        return String.format("%s%s",
                !TextUtils.isEmpty(mFirstName) ? mFirstName.substring(0, 1) : "",
                !TextUtils.isEmpty(mLastName) ? mLastName.substring(0, 1) : "");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field has to go in at
     * the same position in both methods.
     */
    protected RosterAgent(Parcel in) {
        mAgentId = in.readString();
        mMlsId = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mName = in.readString();
        mLocation = in.readString();
        mOfficeName = in.readString();
        mLicenseNumber = in.readString();
        mImageUrl = in.readString();
        mAgentListingId = in.readString();
        mChatRecipientId = in.readString();
        // The boolean travels as a byte, 1 or 0.
        mIsBrandingAllowed = in.readByte() != 0;
        // Pairs with writeTypedList. A list written as null comes back null, which getExtraByType
        // handles.
        mExtras = in.createTypedArrayList(RosterAgentExtra.CREATOR);
    }

    public static final Parcelable.Creator<RosterAgent> CREATOR = new Parcelable.Creator<RosterAgent>() {
        @Override
        public RosterAgent createFromParcel(Parcel in) {
            return new RosterAgent(in);
        }

        @Override
        public RosterAgent[] newArray(int size) {
            return new RosterAgent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAgentId);
        dest.writeString(mMlsId);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mName);
        dest.writeString(mLocation);
        dest.writeString(mOfficeName);
        dest.writeString(mLicenseNumber);
        dest.writeString(mImageUrl);
        dest.writeString(mAgentListingId);
        dest.writeString(mChatRecipientId);
        dest.writeByte((byte) (mIsBrandingAllowed ? 1 : 0));
        dest.writeTypedList(mExtras);
    }
}
