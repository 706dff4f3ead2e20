/*
 * Carries a results page number and a set of filter criteria for one request, and can be passed
 * through a Parcel with the page written before the criteria.
 */
package com.aldevex.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.FilterCriteria;

public class VowAccountEvent implements Parcelable {
    private int page;
    private FilterCriteria criteria;
    
    public VowAccountEvent(FilterCriteria criteria) {
        // A new event starts at page 1. The criteria stays null when none is given; otherwise the
        // result of createCopy is stored.
        page = 1;
        if (criteria != null) {
            this.criteria = criteria.createCopy();
        }
    }
    
    public FilterCriteria getCriteria() {
        return criteria;
    }
    
    public int getPage() {
        return page;
    }
    
    public void setPage(int page) {
        this.page = page;
    }
    
    public static final Parcelable.Creator<VowAccountEvent> CREATOR = new Parcelable.Creator<VowAccountEvent>() {
        @Override
        public VowAccountEvent createFromParcel(Parcel in) {
            return new VowAccountEvent(in);
        }
        @Override
        public VowAccountEvent[] newArray(int size) {
            return new VowAccountEvent[size];
        }
    };
    
    /**
     * Reads the page and then the criteria, matching the order in writeToParcel, and uses
     * FilterCriteria's class loader to rebuild the nested Parcelable.
     */
    public VowAccountEvent(Parcel in) {
        page = in.readInt();
        criteria = in.readParcelable(FilterCriteria.class.getClassLoader());
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeParcelable(criteria, 0);
    }
}
