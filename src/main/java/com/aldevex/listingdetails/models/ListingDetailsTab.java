/*
 * Represents a named tab that groups child widgets built from JSON. loadFromJson fills in the name
 * and builds each child through AnnotationMapper, keeping only children that exist and report
 * content. The tab draws no view of its own. Its Parcel form writes the base widget's fields
 * before the name and child list.
 */
package com.aldevex.listingdetails.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.widgets.ListingDetailsWidget;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

import parsing.AnnotationMapper;

public class ListingDetailsTab extends ListingDetailsWidget {
    String name;
    List<ListingDetailsWidget> widgets;

    public ListingDetailsTab(JsonObject json, HomeAnnotation homeAnnotation) {
        super(json, homeAnnotation);
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.Tab;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return null;
    }

    /**
     * Checks if widget contents has data
     */
    @Override
    public boolean hasContent() {
        // True only after loadFromJson has found both keys and kept at least one child.
        return name != null && widgets != null && widgets.size() > 0;
    }

    /**
     * Loads widget data from json.
     */
    @Override
    public void loadFromJson(JsonObject json, HomeAnnotation homeAnnotation) {
        // Does nothing unless both "name" and "widgets" are present; otherwise the fields keep
        // their earlier values, which are null on a fresh tab. A run that does go ahead replaces
        // the list. For example, five child objects of which two map to null or have no content
        // yield three entries.
        if (json.has("name") && json.has("widgets")) {
            widgets = new ArrayList<ListingDetailsWidget>();
            name = json.get("name").getAsString();
            JsonArray tmp = json.get("widgets").getAsJsonArray();
            for (int i = 0; i < tmp.size(); i++) {
                JsonObject obj = tmp.get(i).getAsJsonObject();
                ListingDetailsWidget widget = AnnotationMapper.getInstance().createWidget(obj, homeAnnotation);
                if (widget != null && widget.hasContent()) {
                    widgets.add(widget);
                }
            }
        }
    }

    public List<ListingDetailsWidget> getWidgets() {
        return widgets;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first because the Parcel constructor calls super(in) before it reads the
        // name and the list.
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeList(this.widgets);
    }

    protected ListingDetailsTab(Parcel in) {
        super(in);
        this.name = in.readString();
        this.widgets = new ArrayList<ListingDetailsWidget>();
        // Children are read with the base widget class's loader so that widget subclasses in the
        // list can be recreated.
        this.widgets = in.readArrayList(ListingDetailsWidget.class.getClassLoader());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ListingDetailsTab>() {
        public ListingDetailsTab createFromParcel(Parcel source) {
            return new ListingDetailsTab(source);
        }

        public ListingDetailsTab[] newArray(int size) {
            return new ListingDetailsTab[size];
        }
    };
}
