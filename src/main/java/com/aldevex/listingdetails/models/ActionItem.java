/*
 * Holds one action entry read from JSON: title, subtitle, action string, URL, icon name, icon URL,
 * user agent and a protected flag. toAction turns the entry into an Action that can be performed.
 * getIconResId maps the icon name to a bundled drawable. The same eight fields round-trip through
 * a Parcel in a fixed order.
 */
package com.aldevex.listingdetails.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.aldevex.R;

import parsing.JsonFieldReader;

public class ActionItem implements Parcelable {
    String title, subTitle, action, url, icon, iconUrl, userAgent;
    boolean protectedFlag;

    public ActionItem(JsonObject json) {
        title = JsonFieldReader.getString(json, "title");
        subTitle = JsonFieldReader.getString(json, "sub_title");
        action = JsonFieldReader.getString(json, "action");
        url = JsonFieldReader.getString(json, "url");
        icon = JsonFieldReader.getString(json, "icon");
        iconUrl = JsonFieldReader.getString(json, "icon_url");
        userAgent = JsonFieldReader.getString(json, "user_agent");
        // The flag is set only when the is_protected key is present and true; a missing key leaves
        // it false.
        protectedFlag = json.has("is_protected") && json.get("is_protected").getAsBoolean();
    }

    /**
     * Passes the action string as the Action type, so an action of "tel:555" becomes a dial
     * action. When Action cannot classify the string, this returns null, and callers must check
     * for that.
     */
    public Action toAction() {
        Action ret = new Action(action, url, title, userAgent, protectedFlag);
        return ret.getType() != -1 ? ret : null;
    }

    /**
     * Matches the icon name exactly, with letter case counting. "Cloud", an unknown name or a null
     * icon all return 0, which is never a valid resource id.
     */
    public int getIconResId() {
        if ("cloud".equals(icon)) {
            return R.drawable.icv_details_action_cloud;
        }
        if ("desktop".equals(icon)) {
            return R.drawable.icv_details_action_desktop;
        }
        if ("doc".equals(icon)) {
            return R.drawable.icv_details_action_doc;
        }
        if ("edit-listing".equals(icon)) {
            return R.drawable.icv_details_action_edit;
        }
        if ("edit-photos".equals(icon)) {
            return R.drawable.icv_details_action_photos;
        }
        if ("funds".equals(icon)) {
            return R.drawable.icv_details_action_funds;
        }
        if ("house".equals(icon)) {
            return R.drawable.icv_details_action_house;
        }
        if ("pdf".equals(icon)) {
            return R.drawable.icv_details_action_pdf;
        }
        if ("piggybank".equals(icon)) {
            return R.drawable.icv_details_action_piggybank;
        }
        if ("spacio".equals(icon)) {
            return R.drawable.icv_details_action_spacio;
        }
        if ("showing".equals(icon)) {
            return R.drawable.icv_details_action_showing;
        }
        if ("showingtime".equals(icon)) {
            return R.drawable.icv_details_action_showingtime;
        }
        if ("icon_virtual_tour".equals(icon)) {
            return R.drawable.ic_virtual_tour;
        }
        return 0;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor. The flag is stored
     * as one byte and read back as true only for 1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.action);
        dest.writeString(this.url);
        dest.writeString(this.icon);
        dest.writeString(this.iconUrl);
        dest.writeString(this.userAgent);
        dest.writeByte(this.protectedFlag ? (byte) 1 : (byte) 0);
    }

    protected ActionItem(Parcel in) {
        this.title = in.readString();
        this.subTitle = in.readString();
        this.action = in.readString();
        this.url = in.readString();
        this.icon = in.readString();
        this.iconUrl = in.readString();
        this.userAgent = in.readString();
        this.protectedFlag = in.readByte() == 1;
    }

    public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
        @Override
        public ActionItem createFromParcel(Parcel source) {
            return new ActionItem(source);
        }

        @Override
        public ActionItem[] newArray(int size) {
            return new ActionItem[size];
        }
    };
}
