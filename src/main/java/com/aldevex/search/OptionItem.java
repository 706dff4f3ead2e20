/*
 * Describes one selectable option together with its display, grouping and numeric data. Identity
 * is name, value and group: equals and hashCode ignore selection, index and every other field, so
 * the same option with a different selection still matches in lists and sets. copy gives a
 * separate item with a new selection. The Parcel constructor and writeToParcel move every field in
 * one fixed order.
 */
package com.aldevex.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of an OptionList: a label (name) with the value sent to the server, an optional
 * group (option lists with groups send each group under its own parameter, and status toggles
 * select a whole group), the list position, a number (price, days, count) and a tag.
 */
public class OptionItem implements Parcelable {

    // How the values of a group are matched by the server
    public enum MatchType {
        ANY, ALL
    }

    private String name;
    private String shortName;
    private int iconResId = -1;
    private String iconUrl;
    private String group;
    private String parent;
    private String value;
    /**
     * Stays ANY unless the long constructor or setMatchType sets it; the long constructor also
     * turns a null argument into ANY.
     */
    private MatchType matchType = MatchType.ANY;
    private boolean selected;
    private boolean header;
    private String key;
    private String tag;
    private String subLabel;
    private String propertyType;
    /**
     * Defaults to 0; OptionList.add sets it to the item's position in the list.
     */
    private int index;
    /**
     * RangeValue treats -1 as "no number set" and parses the item's value instead.
     */
    private int intValue = -1;

    /**
     * Leaves every other field at its default: no group, ANY matching, unselected, not a header,
     * and intValue -1.
     */
    public OptionItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public OptionItem(String name, String shortName, int iconResId, String iconUrl, String group, String parent,
                      String value, MatchType matchType, boolean selected, boolean header) {
        this.name = name;
        this.shortName = shortName;
        this.iconResId = iconResId;
        this.iconUrl = iconUrl;
        this.group = group;
        this.parent = parent;
        this.value = value;
        this.matchType = (matchType != null ? matchType : MatchType.ANY);
        this.selected = selected;
        this.header = header;
    }

    /**
     * Reads the fields in writeToParcel's order. Booleans travel as 0/1 ints, and the match type
     * travels as its enum name, which valueOf turns back into the constant.
     */
    protected OptionItem(Parcel in) {
        name = in.readString();
        shortName = in.readString();
        iconResId = in.readInt();
        iconUrl = in.readString();
        group = in.readString();
        parent = in.readString();
        value = in.readString();
        matchType = MatchType.valueOf(in.readString());
        selected = in.readInt() != 0;
        header = in.readInt() != 0;
        key = in.readString();
        tag = in.readString();
        subLabel = in.readString();
        propertyType = in.readString();
        index = in.readInt();
        intValue = in.readInt();
    }

    /**
     * Writes sixteen fields in the order the Parcel constructor reads them; changing one side
     * alone shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(shortName);
        out.writeInt(iconResId);
        out.writeString(iconUrl);
        out.writeString(group);
        out.writeString(parent);
        out.writeString(value);
        out.writeString(matchType.name());
        out.writeInt(selected ? 1 : 0);
        out.writeInt(header ? 1 : 0);
        out.writeString(key);
        out.writeString(tag);
        out.writeString(subLabel);
        out.writeString(propertyType);
        out.writeInt(index);
        out.writeInt(intValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel in) {
            return new OptionItem(in);
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * Same as getName; OptionList.getLabels uses it for spinner labels.
     */
    public String getLabel() {
        return name;
    }

    // The label shown for the item, its short name where it has one
    public String getDisplayText() {
        // An empty short name also falls back to the name: short name "" with name "Condo" shows
        // "Condo".
        return (shortName != null && shortName.length() > 0 ? shortName : name);
    }

    public String getShortName() {
        return shortName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Never returns null: a missing group reads as "", so equals, hashCode and OptionList's group
     * filters can call string methods on it.
     */
    public String getGroup() {
        return (group != null ? group : "");
    }

    public void setGroup(String group) {
        this.group = group;
    }

    // The section of a sectioned selection dialog is the item's group
    public String getSection() {
        // Unlike getGroup, this returns the raw field, so an item with no group has a null section
        // and OptionList.getSectionNames skips it.
        return group;
    }

    public String getParent() {
        return parent;
    }

    public String getValue() {
        return value;
    }

    public MatchType getMatchType() {
        return matchType;
    }

    public void setMatchType(MatchType matchType) {
        this.matchType = matchType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // A copy of the item with the given selection
    public OptionItem copy(boolean selected) {
        // Passes every constructor field, then copies the six fields the constructor does not
        // take. The copy differs only in selection, so it still equals this item.
        OptionItem item = new OptionItem(name, shortName, iconResId, iconUrl, group, parent, value, matchType, selected, header);
        item.key = key;
        item.tag = tag;
        item.subLabel = subLabel;
        item.propertyType = propertyType;
        item.index = index;
        item.intValue = intValue;
        return item;
    }

    public boolean isHeader() {
        return header;
    }

    // The key names the item in brand settings; without one the value stands for it
    public String getKey() {
        return (key != null ? key : value);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSubLabel() {
        return subLabel;
    }

    public void setSubLabel(String subLabel) {
        this.subLabel = subLabel;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    // The property type code of a type item is its value
    public String getCode() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    // Listing date options carry their day count as the number
    public int getDays() {
        return intValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OptionItem)) return false;
        OptionItem other = (OptionItem) o;
        // Compares name, value and group case-sensitively, with a null group equal to an empty
        // one.
        return eq(name, other.name) && eq(value, other.value) && eq(getGroup(), other.getGroup());
    }

    private static boolean eq(Object a, Object b) {
        return (a == null ? b == null : a.equals(b));
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, the group through getGroup, so equal items
        // always get equal hashes.
        int result = (name != null ? name.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return 31 * result + getGroup().hashCode();
    }

    @Override
    public String toString() {
        // Returns the name, which may be null; OptionList.toString shows its items this way.
        return name;
    }
}
