/*
 * Describes one extra on a roster agent: a label, a display value and an action string. The part
 * of the action before the first colon selects an Action scheme. getAction does that parsing, and
 * isWebLink and getActionValue build on its result. The three strings are parcelled in the same
 * order in both directions.
 */
package com.aldevex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RosterAgentExtra implements Parcelable {

    public enum Action {
        EMAIL("mailto"),
        HTTP("http"),
        HTTPS("https"),
        PHONE("tel"),
        UNKNOWN("unknown");

        private String name;

        Action(String name) {
            this.name = name;
        }

        /**
         * Matching is exact and case-sensitive, so "tel" gives PHONE but "TEL" falls back to
         * UNKNOWN.
         */
        public static Action getAction(String type) {
            for (Action action : values()) {
                if (type.equals(action.name)) {
                    return action;
                }
            }
            return Action.UNKNOWN;
        }
    }

    @SerializedName("label")
    private String label;

    @SerializedName("value")
    private String value;

    @SerializedName("action")
    private String action; //ie a web link, or "tel:" / "mailto:" followed by the number or address

    public RosterAgentExtra(String label, String value, String action) {
        this.label = label;
        this.value = value;
        this.action = action;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isWebLink() {
        Action action = getAction();
        // Mail links are grouped with http and https here. PHONE and UNKNOWN are not.
        return (action == Action.HTTP || action == Action.HTTPS || action == Action.EMAIL);
    }

    public Action getAction() {
        if (action == null) {
            return Action.UNKNOWN;
        }

        //In case the action contains the action: detail, just take the action part before the colon
        String actionString;
        if (action.contains(":")) {
            actionString = action.substring(0, action.indexOf(":"));
        } else {
            actionString = action;
        }
        return Action.getAction(actionString);
    }

    public String getActionValue() {
        final Action ourAction = getAction();
        if (ourAction == Action.EMAIL || ourAction == Action.PHONE) {
            // Removes every "mailto:" or "tel:" occurrence, so "tel:555-0100" gives "555-0100".
            // Other actions return the raw string, which is null when no action was set.
            return action.replace(ourAction.name + ":", "");
        }
        return action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeString(action);
    }

    protected RosterAgentExtra(Parcel in) {
        label = in.readString();
        value = in.readString();
        action = in.readString();
    }

    public static final Creator<RosterAgentExtra> CREATOR = new Creator<RosterAgentExtra>() {
        @Override
        public RosterAgentExtra createFromParcel(Parcel in) {
            return new RosterAgentExtra(in);
        }

        @Override
        public RosterAgentExtra[] newArray(int size) {
            return new RosterAgentExtra[size];
        }
    };
}
