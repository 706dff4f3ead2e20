/*
 * Carries one listing photo's id, title, description, full-size and thumbnail URLs as immutable
 * strings and moves them between screens as a Parcelable; PhotoOptions parcels its photo list with
 * the CREATOR here.
 */
package com.aldevex.apis.mra.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a listing as the MLS update service lists it.
 */
public class MraPhoto implements Parcelable {
    private final String id;
    private final String title;
    private final String description;
    private final String url;
    private final String thumbnailUrl;

    public MraPhoto(String id, String title, String description, String url, String thumbnailUrl) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Reads the five strings in the order writeToParcel writes them: id, title, description, url,
     * thumbnail url; a change on one side must be made on the other.
     */
    protected MraPhoto(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        thumbnailUrl = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(description);
        out.writeString(url);
        out.writeString(thumbnailUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * PhotoOptions passes this to readTypedList to rebuild its photos; newArray only makes an
     * empty array of the given size.
     */
    public static final Creator<MraPhoto> CREATOR = new Creator<MraPhoto>() {
        @Override
        public MraPhoto createFromParcel(Parcel in) {
            return new MraPhoto(in);
        }

        @Override
        public MraPhoto[] newArray(int size) {
            return new MraPhoto[size];
        }
    };
}
