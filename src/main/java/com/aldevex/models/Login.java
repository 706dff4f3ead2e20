/*
 * Holds the outcome of a login: status, error text and type, the agent's names and IDs, the
 * session ID, and the listings marked favorite or hidden. The listing getters reduce Favorite and
 * HiddenListing objects to their listing ID strings and return null when the list was never set.
 * As a Parcelable it writes favorites as a count followed by each Favorite, and hidden listings as
 * a list of IDs. The Parcel constructor reads them back in the same order, rebuilding each
 * HiddenListing from its ID.
 */
package com.aldevex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Login extends BaseModel implements Parcelable {

    public static final int NONE = 0;
    public static final int NEEDS_PASSWORD = 1;

    private String status;
    private String error;
    private String firstName;
    private String lastName;
    private String agentId;
    private boolean vowRegistered;
    /**
     * Starts at NONE unless set.
     */
    private int errorType = NONE;
    private List<Favorite> favoriteListings;
    private boolean canBeDeleted;
    private String phpSessionId;
    private List<HiddenListing> hiddenListings;
    private String username;

    public Login() {
    }

    public String getAgentId() {
        return agentId;
    }

    /**
     * Formats as "Last, First", e.g. "Smith, Ann"; a missing name prints as the text "null".
     */
    public String getDisplayName() {
        return String.format("%s, %s", lastName, firstName);
    }

    public String getError() {
        // Never returns null, so callers can test the text without a null check.
        return error == null ? "" : error;
    }

    public int getErrorType() {
        return errorType;
    }

    public List<String> getFavorites() {
        // Returns null, not an empty list, when no favorites were set. Otherwise it returns a new
        // list of listing IDs in the same order.
        return favoriteListings != null ? simplifyList(favoriteListings) : null;
    }

    public String getFirstName() {
        return firstName;
    }

    public List<String> getHiddenListings() {
        // Follows the same contract as getFavorites: null when unset, else a fresh list of IDs.
        // writeToParcel relies on that null to write a null list.
        List<String> simple = null;
        if (hiddenListings != null) {
            simple = new ArrayList<>();
            for (HiddenListing hiddenListing : hiddenListings)
                simple.add(hiddenListing.getListingId());
        }
        return simple;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return String.format("%s %s", firstName, lastName);
    }

    public String getPhpSessionId() {
        return phpSessionId;
    }

    public String getStatus() {
        return status;
    }

    public String getUsername() {
        return username;
    }

    public boolean isCanBeDeleted() {
        return canBeDeleted;
    }

    public boolean isVowRegistered() {
        return vowRegistered;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setCanBeDeleted(boolean canBeDeleted) {
        this.canBeDeleted = canBeDeleted;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setFavoriteListings(List<Favorite> favoriteListings) {
        this.favoriteListings = favoriteListings;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHiddenListings(List<HiddenListing> hiddenListings) {
        this.hiddenListings = hiddenListings;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhpSessionId(String phpSessionId) {
        this.phpSessionId = phpSessionId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVowRegistered(boolean vowRegistered) {
        this.vowRegistered = vowRegistered;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Builds a new list, so changing the result does not touch favoriteListings. A null argument
     * throws.
     */
    public List<String> simplifyList(List<Favorite> favorites) {
        List<String> simpleList = new ArrayList<>();
        for (Favorite f : favorites) {
            simpleList.add(f.getListingId());
        }
        return simpleList;
    }

    /*
    *
    * Parcelable Implementation
    *
    * */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.error);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.agentId);
        dest.writeByte(this.vowRegistered ? (byte) 1 : (byte) 0);
        dest.writeInt(this.errorType);
        // A null favorites list is written as count 0. After a parcel round trip, getFavorites
        // therefore returns an empty list instead of null.
        int size = this.favoriteListings != null ? this.favoriteListings.size() : 0;
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            dest.writeParcelable(this.favoriteListings.get(i), flags);
        }
        dest.writeByte(this.canBeDeleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.phpSessionId);
        dest.writeString(this.username);
        // Writes only the IDs. writeStringList(null) marks the list as null, which
        // createStringArrayList reads back as null.
        dest.writeStringList(getHiddenListings());
    }

    protected Login(Parcel in) {
        this.errorType = NONE;
        this.status = in.readString();
        this.error = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.agentId = in.readString();
        this.vowRegistered = in.readByte() == 1;
        this.errorType = in.readInt();
        int count = in.readInt();
        this.favoriteListings = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // readParcelable can return null, and such entries are skipped, so the rebuilt list
            // can be shorter than count.
            Favorite f = in.readParcelable(Favorite.class.getClassLoader());
            if (f != null)
                this.favoriteListings.add(f);
        }
        this.canBeDeleted = in.readByte() == 1;
        this.phpSessionId = in.readString();
        this.username = in.readString();
        // Null when the written list was null, so hiddenListings stays null and getHiddenListings
        // keeps returning null.
        List<String> hiddenIds = in.createStringArrayList();
        if (hiddenIds != null) {
            this.hiddenListings = new ArrayList<>();
            for (String id : hiddenIds)
                this.hiddenListings.add(new HiddenListing(id));
        }
    }

    public static final Creator CREATOR = new Creator<Login>() {
        @Override
        public Login createFromParcel(Parcel source) {
            return new Login(source);
        }

        @Override
        public Login[] newArray(int size) {
            return new Login[size];
        }
    };
}
