/*
 * Reads optional share texts from a JSON object. A key that is absent leaves its field null, and a
 * null object leaves every field null. getPreferredMessage chooses between the SMS text and the
 * general message.
 */
package com.aldevex.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareOptions {

    private String email;
    private String subject;
    private String sms;
    private String social;
    private String message;

    public ShareOptions(JSONObject json) {
        if (json == null) {
            return;
        }

        // Keys are read in the order shown. If one read throws, the keys after it are skipped and
        // stay null.
        try {
            if (json.has("email")) {
                this.email = json.getString("email");
            }
            if (json.has("message")) {
                this.message = json.getString("message");
            }
            if (json.has("sms")) {
                this.sms = json.getString("sms");
            }
            if (json.has("social")) {
                this.social = json.getString("social");
            }
            if (json.has("subject")) {
                this.subject = json.getString("subject");
            }
        } catch (JSONException e) {
            // no-op
        }
    }

    public String getEmail() {
        return email;
    }

    public String getSocial() {
        return social;
    }

    public String getSubject() {
        return subject;
    }

    public String getPreferredMessage() {
        // The SMS text wins whenever it is non-empty. Otherwise the general message is returned,
        // which may itself be null.
        if (!TextUtils.isEmpty(sms)) {
            return sms;
        }

        return message;
    }
}
