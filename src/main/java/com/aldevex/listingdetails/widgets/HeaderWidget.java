/*
 * Holds the header data of a listing-details screen: a price-drop string, a price string with
 * suffix, and a list of value/label pairs. These are read from JSON and carried across a Parcel.
 * The base constructor calls loadFromJson, so the fields are filled before this class's
 * constructor body runs. createView returns null, so this widget supplies its data only through
 * the getters. The Parcel constructor must read fields in the order writeToParcel writes them,
 * after the base class's title and locked flag.
 */
package com.aldevex.listingdetails.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

public class HeaderWidget extends ListingDetailsWidget {

    String priceDrop;
    String priceWithSuffix;
    /**
     * Each pair is (value, label): first holds the JSON "value" string and second the "label"
     * string.
     */
    List<Pair<String, String>> labels;

    public HeaderWidget(JsonObject json, HomeAnnotation annotation) {
        super(json, annotation);
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.Header;
    }

    @Override
    public void loadFromJson(JsonObject json, HomeAnnotation annotation) {
        // A fresh list is made on every load, so a repeated call does not append to labels from an
        // earlier load.
        labels = new ArrayList<>();
        priceDrop = extractString(json, "price_drop");
        priceWithSuffix = extractString(json, "price_with_suffix");
        if (json.has("labels")) {
            JsonArray labelJsonArray = json.getAsJsonArray("labels");
            for (int i = 0; i < labelJsonArray.size(); i++) {
                JsonObject labelJson = labelJsonArray.get(i).getAsJsonObject();
                // Entries lacking either key are skipped, so
                // [{"value":"3","label":"Beds"},{"label":"Baths"}] yields one pair, ("3","Beds").
                if (labelJson.has("value") && labelJson.has("label")) {
                    labels.add(Pair.create(labelJson.get("value").getAsString(),
                            labelJson.get("label").getAsString()));
                }
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return null;
    }

    public List<Pair<String, String>> getLabels() {
        return labels;
    }

    public String getPriceDrop() {
        return priceDrop;
    }

    public String getPriceWithSuffix() {
        return priceWithSuffix;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reports content whatever was parsed, even with no labels or prices.
     */
    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(priceDrop);
        dest.writeString(priceWithSuffix);
        // The count goes before the pairs so the Parcel constructor knows how many string pairs to
        // read back.
        int size = labels != null ? labels.size() : 0;
        dest.writeInt(size);
        for (Pair<String, String> label : labels) {
            dest.writeString(label.first);
            dest.writeString(label.second);
        }
    }

    protected HeaderWidget(Parcel in) {
        super(in);
        priceDrop = in.readString();
        priceWithSuffix = in.readString();
        labels = new ArrayList<>();
        int size = in.readInt();
        for (int i = 0; i < size; i ++) {
            // Java evaluates arguments left to right, so the first readString gives the value and
            // the second the label, matching the write order.
            Pair<String, String> label = Pair.create(in.readString(), in.readString());
            labels.add(label);
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public HeaderWidget createFromParcel(Parcel in) {
            return new HeaderWidget(in);
        }

        @Override
        public HeaderWidget[] newArray(int size) {
            return new HeaderWidget[size];
        }
    };
}
