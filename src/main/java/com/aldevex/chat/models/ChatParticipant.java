/*
 * Holds one chat participant's identity, names and contact details, and derives from them the
 * strings the chat shows and sends. getDisplayName, getAddress and getInitials each fall back
 * through the display name, the first and last name, the phone, the email and the id in a fixed
 * order. Two shared sentinel instances stand for a participant still to be chosen and for no
 * participant. Equality goes by id, and falls back to the address when the id is null. The object
 * crosses Android components as a Parcelable, and the Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package com.aldevex.chat.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A person in a chat: a chat user (profile id) or a contact reached by phone (sms) or email, with
 * the name and picture to show, and the MLS ids that go with an agent.
 */
public class ChatParticipant implements Parcelable {

    /**
     * Each sentinel getter returns this same instance every time. The class has setters, so a
     * change made through one caller is seen by every other caller.
     */
    private static final ChatParticipant PLACEHOLDER = new ChatParticipant("PLACEHOLDER", "");
    private static final ChatParticipant NULL_PARTICIPANT = new ChatParticipant("NULL_PARTICIPANT", "");

    private String id;
    private String firstName;
    private String lastName;
    private String displayName;
    private String email;
    private String phone;
    private String phoneType;
    private String photoUrl;
    private String agentId;
    private String agentMlsId;
    private String mlsId;
    private String accountType;
    private String role;
    private boolean verified;
    private boolean hidden;
    private boolean invitedBySms;
    /**
     * Both flags start true. No method here sets them, so only the Parcel constructor can turn
     * them off.
     */
    private boolean displayNameEnabled = true;
    private boolean profileVisible = true;
    /**
     * Maps phone type to number in insertion order, and that order survives writeToParcel and the
     * Parcel constructor. A second number of the same type replaces the first.
     */
    private final LinkedHashMap<String, String> phoneNumbers = new LinkedHashMap<String, String>();

    // A participant known only by id and the name to show
    public ChatParticipant(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public ChatParticipant(String id, String firstName, String lastName, String email, String phone) {
        this(id, firstName, lastName, email, phone, null);
    }

    public ChatParticipant(String id, String firstName, String lastName, String email, String phone, String phoneType) {
        this(id, firstName, lastName, email, phone, phoneType, null);
    }

    public ChatParticipant(String id, String firstName, String lastName, String email, String phone, String phoneType, String photoUrl) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.phoneType = phoneType;
        this.photoUrl = photoUrl;
        // Only a non-empty phone is recorded. A null type is stored under the key "", so phone
        // "555" with no type gives {"": "555"} and the map gets no null key from here.
        if (!TextUtils.isEmpty(phone))
            phoneNumbers.put(phoneType != null ? phoneType : "", phone);
    }

    // A new participant with an id of its own, to be filled in
    public static ChatParticipant newInstance() {
        // A random UUID gives the new participant a non-null id from the start, so equals and
        // hashCode go by id.
        return new ChatParticipant(UUID.randomUUID().toString(), null, null, null, null);
    }

    // Stands for the participant still to be chosen in a new conversation
    public static ChatParticipant getPlaceholderParticipant() {
        return PLACEHOLDER;
    }

    // Stands for no participant
    public static ChatParticipant getNullParticipant() {
        return NULL_PARTICIPANT;
    }

    // Splits a name into first name and the rest
    public static Pair<String, String> parseName(String name) {
        // Null gives two empty strings, never null. The name splits only at the first space: " Ann
        // Marie Lee " gives ("Ann", "Marie Lee"), and "Cher" gives ("Cher", ""). The rest is
        // trimmed again, so extra spaces after the first name leave no leading blank.
        if (name == null)
            return new Pair<String, String>("", "");
        String trimmed = name.trim();
        int space = trimmed.indexOf(' ');
        if (space < 0)
            return new Pair<String, String>(trimmed, "");
        return new Pair<String, String>(trimmed.substring(0, space), trimmed.substring(space + 1).trim());
    }

    //region Identity

    public String getId() {
        return id;
    }

    /**
     * getId, getParticipantId, getUserId and getProfileId all return the same id field.
     */
    public String getParticipantId() {
        return id;
    }

    public String getUserId() {
        return id;
    }

    public String getProfileId() {
        return id;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAgentMlsId() {
        return agentMlsId;
    }

    public void setAgentMlsId(String agentMlsId) {
        this.agentMlsId = agentMlsId;
    }

    public String getMlsId() {
        return mlsId;
    }

    public void setMlsId(String mlsId) {
        this.mlsId = mlsId;
    }

    //endregion

    //region Names

    // The chat account kind: "listhub-consumer", "idx-consumer", "verified-agent", "unverified-agent"
    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Nulls count as empty and the joined name is trimmed. First name "Ann" with no last name
     * gives "Ann", and two missing parts give "" rather than null.
     */
    public String getFullName() {
        String first = firstName != null ? firstName : "";
        String last = lastName != null ? lastName : "";
        return (first + " " + last).trim();
    }

    /**
     * Splits the name at its first space into first and last name and leaves displayName as it is.
     */
    public void setFullName(String name) {
        setName(name);
    }

    /**
     * True only when both parts are non-empty. A one-word name set through setName leaves lastName
     * "", so this returns false.
     */
    public boolean hasFullName() {
        return !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName);
    }

    // The person's name, or else the name to show
    public String getName() {
        // getFullName never returns null, so only an empty result means no name is set. The
        // displayName fallback can still be null.
        String fullName = getFullName();
        return !TextUtils.isEmpty(fullName) ? fullName : displayName;
    }

    /**
     * Overwrites both parts. A null name clears both to "" through parseName.
     */
    public void setName(String name) {
        Pair<String, String> parts = parseName(name);
        firstName = parts.first;
        lastName = parts.second;
    }

    // The name to show: the display name, else the name, else the phone or email
    public String getDisplayName() {
        // Can return null when every source is empty, because the last fallback is the email. A
        // participant with only phone "555" shows "555".
        if (!TextUtils.isEmpty(displayName))
            return displayName;
        String name = getName();
        if (!TextUtils.isEmpty(name))
            return name;
        return !TextUtils.isEmpty(phone) ? phone : email;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getInitials() {
        // Takes the first characters of the first and last names. Only when both are empty does it
        // use the first character of getDisplayName. First "ann" and last "lee" give "AL", and a
        // display name "bob" alone gives "B". The result is "" when no source has text.
        StringBuilder initials = new StringBuilder();
        if (!TextUtils.isEmpty(firstName))
            initials.append(firstName.charAt(0));
        if (!TextUtils.isEmpty(lastName))
            initials.append(lastName.charAt(0));
        if (initials.length() == 0) {
            String name = getDisplayName();
            if (!TextUtils.isEmpty(name))
                initials.append(name.charAt(0));
        }
        return initials.toString().toUpperCase();
    }

    public boolean isDisplayNameEnabled() {
        return displayNameEnabled;
    }

    public boolean isProfileVisible() {
        return profileVisible;
    }

    public boolean isHidden() {
        return hidden;
    }

    //endregion

    //region Contact details

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public Map<String, String> getPhoneNumbers() {
        return phoneNumbers;
    }

    // Adds a number of the type; the first number becomes the participant's phone
    public void addPhoneNumber(String type, String number) {
        // Always puts the number in the map, replacing an earlier number of the same type. It
        // becomes phone and phoneType only while phone is empty, so the first number added stays
        // the main one. setPhone changes phone alone and leaves the map as it is.
        phoneNumbers.put(type, number);
        if (TextUtils.isEmpty(phone)) {
            phone = number;
            phoneType = type;
        }
    }

    // Where chat messages reach the participant: the phone, else the email, else the profile id
    public String getAddress() {
        // Returns null only when phone and email are empty and the id is null.
        if (!TextUtils.isEmpty(phone))
            return phone;
        if (!TextUtils.isEmpty(email))
            return email;
        return id;
    }

    // The kind of address shown with it (the phone type, or "Email")
    public String getContactLabel() {
        // Uses the same order as getAddress but never returns null. A phone with no type gives "",
        // an email gives "Email", and neither gives "".
        if (!TextUtils.isEmpty(phone))
            return phoneType != null ? phoneType : "";
        return !TextUtils.isEmpty(email) ? "Email" : "";
    }

    public String getContactValue() {
        // Like getAddress without the id fallback, and never null.
        return !TextUtils.isEmpty(phone) ? phone : (email != null ? email : "");
    }

    /**
     * The photoUrl field backs both the avatar accessors and the photo accessors.
     */
    public String getAvatarUrl() {
        return photoUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.photoUrl = avatarUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setInvitedBySms(boolean invitedBySms) {
        this.invitedBySms = invitedBySms;
    }

    //endregion

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatParticipant)) return false;
        ChatParticipant other = (ChatParticipant) o;
        // With an id, the ids alone decide, so two participants with one id and different phones
        // are equal. Without an id, the other participant must also lack one and have the same
        // getAddress; TextUtils.equals counts two nulls as equal.
        return id != null ? id.equals(other.id) : (other.id == null && TextUtils.equals(getAddress(), other.getAddress()));
    }

    @Override
    public int hashCode() {
        // Splits the same way as equals, so equal objects hash alike. When id is null the hash
        // follows getAddress, which changes with phone and email.
        return id != null ? id.hashCode() : (getAddress() != null ? getAddress().hashCode() : 0);
    }

    @Override
    public String toString() {
        // Returns the shown name, so it is null whenever getDisplayName is.
        return getDisplayName();
    }

    //region Parcelable

    protected ChatParticipant(Parcel in) {
        // Must match writeToParcel step for step: thirteen strings, five flags as ints, then the
        // count and the key/value pairs of the phone map.
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        displayName = in.readString();
        email = in.readString();
        phone = in.readString();
        phoneType = in.readString();
        photoUrl = in.readString();
        agentId = in.readString();
        agentMlsId = in.readString();
        mlsId = in.readString();
        accountType = in.readString();
        role = in.readString();
        verified = in.readInt() != 0;
        hidden = in.readInt() != 0;
        invitedBySms = in.readInt() != 0;
        displayNameEnabled = in.readInt() != 0;
        profileVisible = in.readInt() != 0;
        // Pairs are read back in the order they were written, which restores the map's insertion
        // order.
        int count = in.readInt();
        for (int i = 0; i < count; i++)
            phoneNumbers.put(in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(displayName);
        out.writeString(email);
        out.writeString(phone);
        out.writeString(phoneType);
        out.writeString(photoUrl);
        out.writeString(agentId);
        out.writeString(agentMlsId);
        out.writeString(mlsId);
        out.writeString(accountType);
        out.writeString(role);
        // Booleans are written as 1 or 0, and on reading any non-zero int counts as true.
        out.writeInt(verified ? 1 : 0);
        out.writeInt(hidden ? 1 : 0);
        out.writeInt(invitedBySms ? 1 : 0);
        out.writeInt(displayNameEnabled ? 1 : 0);
        out.writeInt(profileVisible ? 1 : 0);
        out.writeInt(phoneNumbers.size());
        for (Map.Entry<String, String> entry : phoneNumbers.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatParticipant> CREATOR = new Creator<ChatParticipant>() {
        @Override
        public ChatParticipant createFromParcel(Parcel in) {
            return new ChatParticipant(in);
        }

        @Override
        public ChatParticipant[] newArray(int size) {
            return new ChatParticipant[size];
        }
    };

    //endregion
}
