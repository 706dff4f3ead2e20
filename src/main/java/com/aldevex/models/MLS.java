/*
 * Extends the id, name and description base with integer map coordinates, a selected flag, a
 * "Nearby" flag, a search label, an Office and a list of HomeAnnotation objects, and carries all
 * of them through an Android Parcel. The office getters read from the held Office. The Parcel
 * constructor has to read fields in exactly the order writeToParcel writes them, after the three
 * base fields that MlsInfo handles. Other constructors build an instance from an MlsInfo, from a
 * label alone, from another MLS, or from an id and a name.
 */
package com.aldevex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single MLS.
 */
public class MLS extends MlsInfo {
    /**
     * Set through setLatitude, which multiplies degrees by 1E6 and drops the fraction.
     */
    private int latitude; // latitude in microdegrees
    private int longitude; // longitude in microdegrees
    private boolean selected; // indicates if the MLS is checked
    private boolean nearby; // indicates if this MLS is the "Nearby" option

    private String searchLabel;
    private Office office;
    private List<HomeAnnotation> annotations; // annotations attached to this MLS, without duplicates

    /**
     * Constructs a new MLS from an MlsInfo.
     */
    public MLS(MlsInfo mlsInfo) {
        super(mlsInfo.getId(), mlsInfo.getName(), mlsInfo.getDescription());
        latitude = 0;
        longitude = 0;
        selected = false;
        nearby = false;
        searchLabel = null;
        office = new Office();
        annotations = new ArrayList<>();
    }

    public void addAnnotation(HomeAnnotation a) {
        // Duplicates are detected with List.contains, so the check relies on HomeAnnotation.equals
        // and scans the whole list on each add.
        if (!annotations.contains(a)) {
            annotations.add(a);
        }
    }

    public int getAnnotationCount() {
        return annotations.size();
    }

    public List<HomeAnnotation> getAnnotations() {
        return annotations;
    }

    public String getOfficeCity() {
        return office.getCity();
    }

    public String getOfficeCode() {
        return office.getCode();
    }

    public String getOfficeFax() {
        return office.getFax();
    }

    public String getOfficeId() {
        return office.getId();
    }

    public String getOfficeName() {
        return office.getName();
    }

    public String getCityStateZip() {
        // Plain concatenation with no null checks, so a missing part shows up as the text null,
        // for example "null, CA 90210".
        return office.getCity() + ", " + office.getState() + " " + office.getZip();
    }

    public String getOfficePhone() {
        return office.getPhone();
    }

    public String getOfficeUrl() {
        // Returns null when no office is set, for example after setOffice(null).
        if (office == null) {
            return null;
        }

        return office.getUrl();
    }

    public String getSearchLabel() {
        return searchLabel;
    }

    public boolean isNearby() {
        return nearby;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setNearby(boolean nearby) {
        this.nearby = nearby;
    }

    public void setLatitude(double lat) {
        // A cast truncates toward zero, so 37.1234567 gives 37123456 and -122.4194159 gives
        // -122419415.
        latitude = (int)(lat * 1E6);
    }

    public void setOffice(Office office){
        this.office = office;
    }

    public void setSearchLabel(String searchLabel){
        this.searchLabel = searchLabel;
    }

    public void clearAnnotations() {
        annotations.clear();
    }

    public HomeAnnotation getFirstAnnotation() {
        // An empty list gives null rather than throwing.
        if (annotations.size() > 0) {
            return annotations.get(0);
        }

        return null;
    }

    public static final Parcelable.Creator<MLS> CREATOR = new Parcelable.Creator<MLS>() {
        public MLS createFromParcel(Parcel in) {
            return new MLS(in);
        }

        public MLS[] newArray(int size) {
            return new MLS[size];
        }
    };

    /**
     * Booleans come back from ints that were written as 1 or 0, and any other value reads as
     * false.
     */
    public MLS(Parcel in) {
        super(in);
        latitude = in.readInt();
        longitude = in.readInt();
        selected = in.readInt() == 1;
        nearby = in.readInt() == 1;
        searchLabel = in.readString();
        office = in.readParcelable(Office.class.getClassLoader());
        // The HomeAnnotation class loader lets the list elements be rebuilt.
        annotations = in.readArrayList(HomeAnnotation.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The base fields go first because MLS(Parcel) calls MlsInfo(Parcel) before it reads its
        // own fields.
        super.writeToParcel(out, flags);
        out.writeInt(latitude);
        out.writeInt(longitude);
        out.writeInt(selected ? 1 : 0);
        out.writeInt(nearby ? 1 : 0);
        out.writeString(searchLabel);
        // The office is written together with its class name, which is what readParcelable
        // expects.
        out.writeParcelable(office, 0);
        out.writeList(annotations);
    }

    // Label-only MLS; the "Nearby" label marks it as the nearby option
    public MLS(String searchLabel) {
        super(-1, null, null);
        this.searchLabel = searchLabel;
        office = new Office();
        // The comparison ignores case, so "NEARBY" sets the flag. A null label leaves it false
        // because equalsIgnoreCase(null) returns false.
        nearby = "Nearby".equalsIgnoreCase(searchLabel);
        annotations = new ArrayList<>();
    }

    // Copy constructor; the office is shared and annotations start empty
    public MLS(MLS mls) {
        super(mls.getId(), mls.getName(), mls.getDescription());
        this.latitude = mls.latitude;
        this.longitude = mls.longitude;
        this.selected = mls.selected;
        this.nearby = mls.nearby;
        this.searchLabel = mls.searchLabel;
        this.office = mls.office;
        this.annotations = new ArrayList<>();
    }

    /**
     * Coordinates stay 0, both flags stay false and the search label stays null through field
     * defaults.
     */
    public MLS(int id, String name) {
        super(id, name, null);
        this.name = name;
        this.office = new Office();
        annotations = new ArrayList<>();
    }
}
