/*
 * Models a tappable action as a type code parsed from an action string, plus URL, title, user
 * agent and a protected flag. perform dispatches on that code. It handles copy, email, SMS and
 * dial on the spot, and posts the other known codes on the event bus inside a WidgetActionEvent.
 * The Parcel form stores the parsed code, so the string is not parsed again when read back.
 */
package com.aldevex.listingdetails.models;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.aldevex.BaseApplication;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.PhoneUtils;

import events.EventBus;

public class Action implements Parcelable {
    String title, url, userAgent;
    int type;
    boolean protectedFlag;

    /**
     * The single string serves as type, URL and title; new Action("tel:555") gets code 6, and
     * perform then dials "tel:555".
     */
    public Action(String actionType) {
        this(actionType, actionType, actionType);
    }

    public Action(String actionType, String url) {
        this(actionType, url, url);
    }

    public Action(String actionType, String url, String title) {
        this(actionType, url, title, false);
    }

    public Action(String actionType, String url, String title, boolean isProtected) {
        this(actionType, url, title, null, isProtected);
    }

    public Action(String actionType, String url, String title, String userAgent, boolean isProtected) {
        this.type = parseType(actionType);
        this.url = url;
        this.title = title;
        this.userAgent = userAgent;
        this.protectedFlag = isProtected;
    }

    private int parseType(String actionType) {
        if (actionType != null) {
            if (actionType.contains("copy")) {
                return 0;
            }
            if (actionType.equals("edit-photos")) {
                return 2;
            }
            if (actionType.contains("mailto:")) {
                return 1;
            }
            if (actionType.equals("edit-listing") || actionType.equals("web-view") || actionType.contains("http://") || actionType.contains("https://")) {
                return actionType.toLowerCase().endsWith(".pdf") ? 4 : 3;
            }
            if ("pdf-view".equals(actionType)) {
                return 4;
            }
            if (actionType.contains("sms:")) {
                return 5;
            }
            if (actionType.contains("tel:")) {
                return 6;
            }
            if (actionType.equals("mortgage-request-form")) {
                return 7;
            }
        }
        return -1;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Does nothing for code -1. Code 0 copies the URL to the clipboard as plain text, using the
     * URL as the clip label, and shows a short toast.
     */
    public void perform(Context context) {
        if (getType() == -1) {
            return;
        }
        switch (getType()) {
            case 0:
                ClipboardManager clipboard = (ClipboardManager) BaseApplication.getSystemServiceByName(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getUrl(), getUrl());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                EmailValidator.sendEmail(context, getUrl());
                break;
            case 2:
            case 3:
            case 4:
            case 7:
                // Codes 2, 3, 4 and 7 are not carried out here; they are posted as an Actions
                // widget event that carries this Action.
                EventBus.post(new WidgetActionEvent(WidgetType.Actions,this));
                break;
            case 5:
                PhoneUtils.sendSms(context, getUrl());
                break;
            case 6:
                PhoneUtils.dial(context, getUrl());
                break;
        }
    }

    public boolean isProtected() {
        return protectedFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.userAgent);
        // The flag goes out as a single byte, 1 or 0, and the Parcel constructor reads it back as
        // true only for 1.
        dest.writeByte(this.protectedFlag ? (byte) 1 : (byte) 0);
    }

    protected Action(Parcel in) {
        this.type = in.readInt();
        this.url = in.readString();
        this.title = in.readString();
        this.userAgent = in.readString();
        this.protectedFlag = in.readByte() == 1;
    }

    public static final Creator CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel source) {
            return new Action(source);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };
}
