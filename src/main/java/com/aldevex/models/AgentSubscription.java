/*
 * Describes an agent's trial and subscription state, with helpers that turn its string flags into
 * booleans. Static helpers keep the trial email and an active-trial flag in the application's
 * shared preferences. Each flag check is true only for exactly "1", so empty, null or "true" all
 * read as false. The class can travel between Android components as a Parcelable, written and read
 * back in one fixed field order.
 */
package com.aldevex.models;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.BaseApplication;

public class AgentSubscription extends BaseModel implements Parcelable {

    private String first_name;
    private String last_name;
    private String username;
    private String email_address;
    private String trial;
    private String trial_expired;
    private String subscription;
    private String paying_member;
    private String error;

    /**
     * Starts every field as an empty string, so each flag check and needsToStartTrial return false
     * until setters run.
     */
    public AgentSubscription() {
        this.first_name = "";
        this.last_name = "";
        this.username = "";
        this.email_address = "";
        this.trial = "";
        this.trial_expired = "";
        this.subscription = "";
        this.paying_member = "";
        this.error = "";
    }

    /**
     * Returns "" when no trial email has been stored yet.
     */
    public static String getTrialEmail() {
        return BaseApplication.getSharedPrefs().getString("trialEmail", "");
    }

    public static boolean isTrialActive () {
        return BaseApplication.getSharedPrefs().getBoolean("trialIsActive", false);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following getTrialEmail already sees the new value.
     */
    public static void setTrialEmail(String email) {
        SharedPreferences.Editor editor = BaseApplication.getSharedPrefs().edit();
        editor.putString("trialEmail", email);
        editor.apply();
    }

    /**
     * Read back by isTrialActive, which yields false when this key was never written.
     */
    public static void setTrialStatus(boolean status) {
        SharedPreferences.Editor editor = BaseApplication.getSharedPrefs().edit();
        editor.putBoolean("trialIsActive", status);
        editor.apply();
    }

    public String getEmailAddress() {
        return email_address;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getUsername() {
        return username;
    }

    public boolean hasSubscription() {
        return "1".equals(subscription);
    }

    public boolean hasTrial() {
        return "1".equals(trial);
    }

    public boolean hasTrialExpired() {
        return "1".equals(trial_expired);
    }
    public boolean isAPayingMember() {
        return "1".equals(paying_member);
    }

    /**
     * Compares against this exact error text, case-sensitively; any other wording, including a
     * change of case, returns false.
     */
    public boolean needsToStartTrial() {
        return "User does not exist".equals(error);
    }

    public void setEmailAddress(String email) {
        this.email_address = email;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFirstName(String firstName) {
        this.first_name = firstName;
    }

    public void setLastName(String lastName) {
        this.last_name = lastName;
    }

    public void setPayingMember(String payingMember) {
        this.paying_member = payingMember;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public void setTrial(String trial) {
        this.trial = trial;
    }

    public void setTrialExpired(String trialExpired) {
        this.trial_expired = trialExpired;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString () {
        String result = "";
        result += "first_name: " + first_name;
        result += "\nlast_name: " + last_name;
        result += "\nusername: " + username;
        result += "\nemail_address: " + email_address;
        result += "\ntrial: " + trial;
        result += "\ntrial_expired: " + trial_expired;
        result += "\nsubscription: " + subscription;
        result += "\npaying_member: " + paying_member;
        result += "\nerror: " + error;
        return result;
    }

    /*
    *
    * Parcelable Implementation
    *
    * */

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        // These writes must stay in the same order as the reads in the Parcel constructor; adding
        // or moving a field means changing both together.
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.username);
        dest.writeString(this.email_address);
        dest.writeString(this.trial);
        dest.writeString(this.trial_expired);
        dest.writeString(this.subscription);
        dest.writeString(this.paying_member);
        dest.writeString(this.error);
    }

    /**
     * Strings come back as written, including null for any field a setter set to null.
     */
    public AgentSubscription (Parcel in) {
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.username = in.readString();
        this.email_address = in.readString();
        this.trial = in.readString();
        this.trial_expired = in.readString();
        this.subscription = in.readString();
        this.paying_member = in.readString();
        this.error = in.readString();
    }

    /**
     * Lets Android rebuild instances from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<AgentSubscription> CREATOR = new Parcelable.Creator<AgentSubscription>() {
        public AgentSubscription createFromParcel(Parcel source) {
            return new AgentSubscription(source);
        }

        public AgentSubscription[] newArray(int size) {
            return new AgentSubscription[size];
        }
    };
}
