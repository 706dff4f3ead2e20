/*
 * Holds a profile-edit response that Gson fills from snake_case JSON keys. It turns that response
 * into decisions for the caller: whether the edit succeeded, whether to show an error or a success
 * dialog, and whether the returned profile values are complete enough to store locally.
 */
package com.aldevex.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class EditProfileData extends BaseModel {

    public static final String STATUS_SUCCESS = "success";

    @SerializedName("email_address")
    private String emailAddress;

    @SerializedName("error")
    private String errorMessage;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("office_name")
    private String officeName;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("photo_height")
    private String photoHeight;

    @SerializedName("photo_url")
    private String photoUrl;

    @SerializedName("photo_width")
    private String photoWidth;

    @SerializedName("status")
    private String status;

    @SerializedName("success")
    private String successMessage;

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhotoHeight() {
        return photoHeight;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPhotoWidth() {
        return photoWidth;
    }

    public String getStatus() {
        return status;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    /**
     * Requires all five text fields to be present. The photo fields are not checked, so a response
     * without a photo can still update local values.
     */
    public boolean shouldUpdateLocalValues() {
        return firstName != null
                && lastName != null
                && officeName != null
                && phoneNumber != null
                && emailAddress != null;
    }

    /**
     * Shows an error only for a non-success status with non-empty error text; null or empty text
     * shows nothing.
     */
    public boolean showErrorDialog() {
        return !wasSuccessful() && !TextUtils.isEmpty(errorMessage);
    }

    /**
     * Needs both a success status and non-empty success text.
     */
    public boolean showSuccessDialog() {
        return wasSuccessful() && !TextUtils.isEmpty(successMessage);
    }

    /**
     * Case-insensitive, so "SUCCESS" counts; a null or missing status returns false.
     */
    public boolean wasSuccessful() {
        return STATUS_SUCCESS.equalsIgnoreCase(this.status);
    }
}
