/*
 * Names the row layouts the criteria list can show; the enum has no behaviour of its own.
 */
package com.aldevex.search;

/**
 * The kind of row a search criteria item shows in the criteria list; each kind has its own row
 * layout.
 */
public enum SearchCriteriaRowType {
    AutofillTextRow, CheckedRow, ToggleRow, ToggleSwitch, SliderRow, SpinnerRow, MultiSelectRow, DateRow
}
