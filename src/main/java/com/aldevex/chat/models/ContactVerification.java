package com.aldevex.chat.models;

import com.google.gson.annotations.SerializedName;
import com.aldevex.models.BaseModel;

/**
 * The server's name check of a chat contact (GET /info/namecheck?full_name=): whether the name
 * can be used as it is, must be confirmed by the user, or is refused.
 */
public class ContactVerification extends BaseModel {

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

    public String getFullName() {
        return fullName;
    }

    public VerificationStatus getStatus() {
        return status;
    }
}
