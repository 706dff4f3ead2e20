/*
 * Holds a parsed details page and carries it as a Parcelable; the header and the tab list are
 * written and read back in the same order.
 */
package com.aldevex.listingdetails.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.listingdetails.widgets.HeaderWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed listing details page: the header widget and the tabs of widgets shown under it.
 */
public class ListingDetails implements Parcelable {
    HeaderWidget header;
    List<ListingDetailsTab> tabs;

    public ListingDetails(HeaderWidget header, List<ListingDetailsTab> tabs) {
        this.header = header;
        // A null tab list becomes an empty one, so getTabs never returns null for an instance
        // built by this constructor.
        this.tabs = tabs != null ? tabs : new ArrayList<ListingDetailsTab>();
    }

    public HeaderWidget getHeader() {
        return header;
    }

    public List<ListingDetailsTab> getTabs() {
        return tabs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(header, flags);
        // writeList writes each tab with its type, so every ListingDetailsTab must be a value
        // Parcel can write.
        dest.writeList(tabs);
    }

    protected ListingDetails(Parcel in) {
        // The read order must match writeToParcel, header first and then tabs; the class loaders
        // let Parcel find these app classes.
        header = in.readParcelable(HeaderWidget.class.getClassLoader());
        tabs = in.readArrayList(ListingDetailsTab.class.getClassLoader());
    }

    public static final Parcelable.Creator<ListingDetails> CREATOR = new Parcelable.Creator<ListingDetails>() {
        @Override
        public ListingDetails createFromParcel(Parcel source) {
            return new ListingDetails(source);
        }

        @Override
        public ListingDetails[] newArray(int size) {
            return new ListingDetails[size];
        }
    };
}
