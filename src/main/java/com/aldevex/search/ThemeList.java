/*
 * Keeps theme items in insertion order under string keys and answers colour and label lookups by
 * key. Both lookups go through find, which tries the exact key first and then scans
 * case-insensitively, so callers may pass a key in any case. The map is public and is parcelled as
 * a count followed by key and item pairs.
 */
package com.aldevex.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A brand theme list: theme items by key ("Default", "New", "Open House", a status...), in the
 * order the brand gives them.
 */
public class ThemeList implements Parcelable {

    public final LinkedHashMap<String, ThemeItem> items = new LinkedHashMap<String, ThemeItem>();

    public ThemeList() {
    }

    public void addItem(String key, ThemeItem item) {
        // Adding a key again keeps its first position but holds the new item, because
        // LinkedHashMap keeps insertion order when a key is put again.
        items.put(key, item);
    }

    private ThemeItem find(String key) {
        if (key == null)
            return null;
        ThemeItem item = items.get(key);
        // When stored keys differ only in case, the scan returns the first one added. For example,
        // with "New" stored, find("NEW") misses the get and returns the "New" item.
        if (item == null) {
            for (Map.Entry<String, ThemeItem> entry : items.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(key))
                    return entry.getValue();
            }
        }
        return item;
    }

    // The colour the theme of the key gives, 0 when there is no such theme or colour
    public int getColor(String key, ThemeItem.ColorType colorType) {
        ThemeItem item = find(key);
        return (item != null ? item.getColor(colorType) : 0);
    }

    // The label of the theme of the key, null when there is no such theme
    public String getLabel(String key, boolean fullLabel) {
        ThemeItem item = find(key);
        return (item != null ? item.getLabel(fullLabel) : null);
    }

    protected ThemeList(Parcel in) {
        int count = in.readInt();
        // Reads count key and item pairs in the order writeToParcel wrote them. ThemeItem's class
        // loader lets the nested items unparcel.
        for (int i = 0; i < count; i++)
            items.put(in.readString(), (ThemeItem) in.readParcelable(ThemeItem.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, ThemeItem> entry : items.entrySet()) {
            out.writeString(entry.getKey());
            out.writeParcelable(entry.getValue(), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThemeList> CREATOR = new Creator<ThemeList>() {
        @Override
        public ThemeList createFromParcel(Parcel in) {
            return new ThemeList(in);
        }

        @Override
        public ThemeList[] newArray(int size) {
            return new ThemeList[size];
        }
    };
}
