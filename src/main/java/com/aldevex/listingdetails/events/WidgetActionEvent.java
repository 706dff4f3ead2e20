/*
 * Carries a widget action, its widget type and an optional home annotation as an event that can
 * also travel in a Parcel. Each constructor sets only some of the fields, and the annotation is
 * attached afterwards through setAnnotation. The Parcel form writes and reads the three fields in
 * one fixed order.
 */
package com.aldevex.listingdetails.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.search.HomeAnnotation;

public class WidgetActionEvent implements Parcelable {
    Action action;
    WidgetType type;
    HomeAnnotation annotation;

    public WidgetActionEvent(WidgetType type) {
        this.type = type;
    }

    public WidgetActionEvent(Action action) {
        this.action = action;
    }

    public WidgetActionEvent(WidgetType type, Action action) {
        this.type = type;
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Reads the URL from the wrapped Action, so it needs an event built with an Action; the
     * type-only constructor leaves action null.
     */
    public String getActionUrl() {
        return action.getUrl();
    }

    public HomeAnnotation getAnnotation() {
        return annotation;
    }

    public WidgetType getType() {
        return type;
    }

    public void setAnnotation(HomeAnnotation annotation) {
        this.annotation = annotation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as an empty string, which the read side hands to
        // WidgetType.determineType. These three writes must stay in the order the Parcel
        // constructor reads them.
        dest.writeString(type == null ? "" : type.key);
        dest.writeParcelable(action, flags);
        dest.writeParcelable(annotation, flags);
    }

    protected WidgetActionEvent(Parcel in) {
        type = WidgetType.determineType(in.readString());
        action = in.readParcelable(Action.class.getClassLoader());
        annotation = in.readParcelable(HomeAnnotation.class.getClassLoader());
    }

    public static final Parcelable.Creator<WidgetActionEvent> CREATOR = new Parcelable.Creator<WidgetActionEvent>() {
        @Override
        public WidgetActionEvent createFromParcel(Parcel source) {
            return new WidgetActionEvent(source);
        }

        @Override
        public WidgetActionEvent[] newArray(int size) {
            return new WidgetActionEvent[size];
        }
    };
}
