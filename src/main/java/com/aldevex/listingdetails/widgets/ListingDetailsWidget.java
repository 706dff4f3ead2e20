/*
 * Serves as the base for listing-details widgets. It parses the shared title, locked and
 * font_size_body fields, then hands the same JSON to the subclass's loadFromJson. It also writes
 * the title and locked flag at the head of every subclass Parcel. Subclasses append their own
 * fields after calling super.writeToParcel and read them back in that order after super(in).
 */
package com.aldevex.listingdetails.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.search.HomeAnnotation;

import parsing.JsonFieldReader;

abstract public class ListingDetailsWidget implements Parcelable {
    protected String title;
    protected boolean locked;
    protected boolean fontSizeBody;

    public abstract WidgetType getWidgetType();
    public abstract void loadFromJson(JsonObject json, HomeAnnotation annotation);

    abstract public View createView(LayoutInflater inflator);

    public abstract boolean hasContent();

    public ListingDetailsWidget(JsonObject json, HomeAnnotation annotation) {
        // With null JSON nothing is parsed and loadFromJson is not called, so every field keeps
        // its default. loadFromJson runs here, before subclass field initializers and constructor
        // bodies, so it must not depend on them.
        if (json != null) {
            // A missing title becomes "" rather than null.
            title = json.has("title") ? json.get("title").getAsString() : "";
            locked = json.has("locked") && json.get("locked").getAsBoolean();
            fontSizeBody = json.has("font_size_body") && json.get("font_size_body").getAsBoolean();
            loadFromJson(json, annotation);
        }
    }

    protected String extractString(JsonObject json, String key) {
        return JsonFieldReader.extractString(json, key);
    }

    public String getTitle() {
        return title;
    }

    protected void applyTitle(TextView titleLabel) {
        // Null and "" both hide the label.
        if (!TextUtils.isEmpty(title)) {
            titleLabel.setText(title);
        } else {
            titleLabel.setVisibility(View.GONE);
        }

        // Unless the widget is locked, any compound drawables the layout put on the title are
        // removed.
        if (!locked) {
            titleLabel.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // Stored as one byte, 1 for true and 0 for false; the reader treats only 1 as true.
        dest.writeByte(locked ? (byte) 1 : 0);
    }

    protected ListingDetailsWidget(Parcel in) {
        title = in.readString();
        locked = in.readByte() == 1;
    }
}
