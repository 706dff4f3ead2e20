/*
 * Wraps a public ArrayList of OptionItems whose order is the display order. Items are built
 * through add, which stamps each item with its position, or through addOption, which takes the
 * index from the caller. Lookups scan the list in order and return the first match, comparing
 * values, labels and keys without regard to case. Group lookups go through OptionItem.getGroup, so
 * an item with no group belongs to the "" group. Only the items cross a Parcel.
 */
package com.aldevex.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An ordered list of OptionItems for one search field (statuses, types, prices, sorts, MLSes...),
 * as built by HomeOptions or read from the brand settings. Items are looked up by position, value,
 * label, key or group.
 */
public class OptionList implements Parcelable {

    /**
     * Public and mutable, so an item added to it directly keeps whatever index it already had.
     */
    public ArrayList<OptionItem> items = new ArrayList<OptionItem>();

    // Whether selections in a sectioned list may only come from one section
    private boolean mutuallyExclusive;

    public OptionList() {
    }

    /**
     * readTypedList fills the list that already exists, matching writeTypedList in writeToParcel.
     */
    protected OptionList(Parcel in) {
        in.readTypedList(items, OptionItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OptionList> CREATOR = new Creator<OptionList>() {
        @Override
        public OptionList createFromParcel(Parcel in) {
            return new OptionList(in);
        }

        @Override
        public OptionList[] newArray(int size) {
            return new OptionList[size];
        }
    };

    //region Building

    public OptionItem add(OptionItem item) {
        // Sets the index before adding, so the first item gets 0, the second 1, and so on.
        item.setIndex(items.size());
        items.add(item);
        return item;
    }

    public OptionItem addItem(String label, String value) {
        return add(new OptionItem(label, value));
    }

    public OptionItem addNumericItem(String label, String value, int number) {
        // The number goes into intValue, which RangeValue reads as the item's number.
        OptionItem item = addItem(label, value);
        item.setIntValue(number);
        return item;
    }

    public OptionItem addTaggedItem(String label, String value, int number, String tag) {
        OptionItem item = addNumericItem(label, value, number);
        item.setTag(tag);
        return item;
    }

    /**
     * Does not renumber: the given index is stored as it is, so it may differ from the item's
     * position in the list.
     */
    public OptionItem addOption(String label, String value, int index) {
        OptionItem item = new OptionItem(label, value);
        item.setIndex(index);
        items.add(item);
        return item;
    }

    public OptionItem addOption(String label, String value, int index, String shortName, String group, String subLabel) {
        OptionItem item = new OptionItem(label, shortName, -1, null, group, null, value, OptionItem.MatchType.ANY, false, false);
        item.setIndex(index);
        item.setSubLabel(subLabel);
        items.add(item);
        return item;
    }

    public void setSelected(int index, boolean selected) {
        // Takes a list position, and ArrayList.get throws IndexOutOfBoundsException when that
        // position is outside the list.
        items.get(index).setSelected(selected);
    }

    //endregion

    public int getSize() {
        return items.size();
    }

    public int size() {
        return items.size();
    }

    public int getCount() {
        return items.size();
    }

    // Returns the item at the position, or null when there is none
    public OptionItem getItem(int position) {
        // A position of -1, or one equal to the size, gives null instead of an exception.
        return (position >= 0 && position < items.size() ? items.get(position) : null);
    }

    public OptionItem getItemAt(int position) {
        return getItem(position);
    }

    // All items of a group, or every item when the group is null
    public List<OptionItem> getItems(String group) {
        // A null group returns a copy, so changing the result leaves this list alone.
        if (group == null)
            return new ArrayList<OptionItem>(items);
        return getItemsForGroup(group);
    }

    public List<OptionItem> getItemsForGroup(String group) {
        ArrayList<OptionItem> result = new ArrayList<OptionItem>();
        for (OptionItem item : items) {
            // The group match ignores case, and a null item group reads as "", so
            // getItemsForGroup("") returns the ungrouped items.
            if (item.getGroup().equalsIgnoreCase(group))
                result.add(item);
        }
        return result;
    }

    public List<OptionItem> findItemsByGroup(String group) {
        List<OptionItem> result = getItemsForGroup(group);
        // Turns an empty result into null.
        return (result.isEmpty() ? null : result);
    }

    public boolean getMutuallyExclusive() {
        return mutuallyExclusive;
    }

    // The sections of a sectioned selection dialog in item order, or null when no item has one
    public Set<String> getSectionNames() {
        // LinkedHashSet keeps the first-seen order and drops repeats, so sections A, B, A give [A,
        // B].
        Set<String> names = new LinkedHashSet<String>();
        for (OptionItem item : items) {
            if (item.getSection() != null) {
                names.add(item.getSection());
            }
        }
        return names.isEmpty() ? null : names;
    }

    public List<OptionItem> getSelectedItems() {
        ArrayList<OptionItem> result = new ArrayList<OptionItem>();
        for (OptionItem item : items) {
            if (item.isSelected())
                result.add(item);
        }
        return result;
    }

    /**
     * The real items an "any" item stands for: every other item of its group that has a value.
     */
    public List<OptionItem> itemsFor(OptionItem anyItem) {
        ArrayList<OptionItem> result = new ArrayList<OptionItem>();
        for (OptionItem item : items) {
            // Skips the any item itself, by identity or by equality, and every item whose value is
            // null, empty, or "any" in any case. The group match here is case-sensitive. Example:
            // group "status" holding Any ("any"), Active and Pending gives Active and Pending.
            if (item == anyItem || item.equals(anyItem))
                continue;
            String value = item.getValue();
            if (value == null || value.length() == 0 || value.equalsIgnoreCase("any"))
                continue;
            if (item.getGroup().equals(anyItem.getGroup()))
                result.add(item);
        }
        return result;
    }

    // Finds an item by its value, or else by its label, ignoring case
    public OptionItem findItem(String text) {
        // The value wins: if one item's value and another item's label both match the text, the
        // value match is returned.
        OptionItem item = findItemByValue(text);
        return (item != null ? item : findItemByName(text));
    }

    public OptionItem findItem(OptionItem option) {
        if (option == null)
            return null;
        // First tries a position found by equality or by value. With no match, it searches by the
        // option's value and then by that value as a label.
        int index = findIndex(option);
        return (index >= 0 ? items.get(index) : findItem(option.getValue()));
    }

    public OptionItem findItemByValue(String value) {
        if (value == null)
            return null;
        for (OptionItem item : items) {
            if (value.equalsIgnoreCase(item.getValue()))
                return item;
        }
        return null;
    }

    public OptionItem findItemByName(String name) {
        if (name == null)
            return null;
        for (OptionItem item : items) {
            if (name.equalsIgnoreCase(item.getName()))
                return item;
        }
        return null;
    }

    public OptionItem getOptionItemByValue(String value) {
        return findItemByValue(value);
    }

    public OptionItem getOptionItemByDisplayName(String displayName) {
        if (displayName == null)
            return null;
        for (OptionItem item : items) {
            // Matches either the shown text (the short name when there is one) or the full name,
            // ignoring case.
            if (displayName.equalsIgnoreCase(item.getDisplayText()) || displayName.equalsIgnoreCase(item.getName()))
                return item;
        }
        return null;
    }

    public OptionItem getOptionItemByKey(String key) {
        if (key == null)
            return null;
        for (OptionItem item : items) {
            // getKey falls back to the value, so an item without a key is found by its value.
            if (key.equalsIgnoreCase(item.getKey()))
                return item;
        }
        return null;
    }

    // Position of the item with the same value, or -1
    public int findIndex(OptionItem option) {
        if (option == null)
            return -1;
        for (int i = 0; i < items.size(); i++) {
            OptionItem item = items.get(i);
            // Matches by equality or by an equal, case-sensitive value; a list item with a null
            // value never matches by value.
            if (item.equals(option) || (item.getValue() != null && item.getValue().equals(option.getValue())))
                return i;
        }
        return -1;
    }

    // The labels for a spinner, led by the label that stands for no choice
    public String[] getLabels(String noChoiceLabel) {
        // The array is one slot longer than the list. With three items, labels[0] is the no-choice
        // label and item i sits at i+1, so spinner position p maps to item p-1.
        String[] labels = new String[items.size() + 1];
        labels[0] = noChoiceLabel;
        for (int i = 0; i < items.size(); i++)
            labels[i + 1] = items.get(i).getLabel();
        return labels;
    }

    @Override
    public String toString() {
        // Uses ArrayList's form with each item's name, e.g. "[Active, Pending]".
        return items.toString();
    }
}
