/*
 * Turns property-list sort options into labels and SortField objects. It reads them from the
 * brand's "mraSortOptionList" option list, or from local string arrays indexed by ListSortType
 * ordinal when the brand defines none. The popup menu and dialog show labels from getSortLabels
 * and pass the tapped position to applySortOption. That method maps the position back through the
 * same source and posts a SortChangeEvent on the EventBus. Position is the only link between the
 * enum and the string arrays, so their orders must match.
 */
package com.aldevex.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;

import com.aldevex.R;
import com.aldevex.search.OptionItem;
import com.aldevex.search.OptionList;
import com.aldevex.search.PropertyField;
import com.aldevex.search.SortField;
import com.aldevex.search.SortField.SortOrder;

import app.brand.BrandConfig;
import events.EventBus;

import java.util.List;

public class SortUtil {
    /**
     * Current default sort field
     */
    private static SortField defaultSortField = SortField.getDefault();

    public static SortField getDefaultSortField() {
        return defaultSortField;
    }

    public static void setDefaultSortField(SortField sortField) {
        defaultSortField = sortField;
    }

    /**
     * sortField must be non-null. With brand options it returns the label of the first item whose
     * SortField equals it, trimmed and arrowed if asked. Without them, only price, square footage
     * and descending listing date map to a label. For example, ascending price gives PRICE_ASCEND,
     * ordinal 1, the second entry of the chosen array. Other fields, and no match, give "".
     */
    public static String getSortLabel(Context context, SortField sortField, boolean showArrow) {
        BrandConfig brandConfig = BrandConfig.getInstance();
        OptionList optionList = brandConfig.getOptionList("mraSortOptionList");
        if (optionList != null) {
            List<OptionItem> items = optionList.getItems(null);
            for (OptionItem item : items) {
                // Null items are skipped so one bad brand entry does not stop the search.
                if (item == null) {
                    continue;
                }

                SortField currField = new SortField(item);
                if (sortField.equals(currField)) {
                    if (showArrow) {
                        return appendSortArrow(item.getLabel(), sortField);
                    } else {
                        return item.getLabel();
                    }
                }
            }
        } else {
            // Determine sort type
            ListSortType sortType = null;
            if (PropertyField.PRICE.getName().equals(sortField.getFieldName())) {
                if (sortField.getSortOrder() == SortOrder.ASCENDING) {
                    sortType = ListSortType.PRICE_ASCEND;
                } else {
                    sortType = ListSortType.PRICE_DESCEND;
                }
            } else if (PropertyField.SQR_FOOTAGE.getName().equals(sortField.getFieldName())) {
                if (sortField.getSortOrder() == SortOrder.ASCENDING) {
                    sortType = ListSortType.SQRFEET_ASCEND;
                } else {
                    sortType = ListSortType.SQRFEET_DESCEND;
                }
            } else if (PropertyField.LISTING_DATE.getName().equals(sortField.getFieldName())) {
                if (sortField.getSortOrder() == SortOrder.DESCENDING) {
                    sortType = ListSortType.LISTING_DATE_DESCEND;
                }
            }

            if (sortType != null && context != null) {
                Resources res = context.getResources();
                // Arrowed labels and plain list labels come from two separate arrays that share
                // the enum's ordinal order.
                String[] sortLabels = showArrow ? res.getStringArray(R.array.property_sort_labels) :
                        res.getStringArray(R.array.property_sort_list_items);
                // Guards against a resource array shorter than the enum.
                if (sortType.ordinal() < sortLabels.length) {
                    return sortLabels[sortType.ordinal()];
                }
            }
        }

        return "";
    }

    /**
     * Keeps only the text before the first comma and adds an up arrow for ascending or a down
     * arrow otherwise, e.g. "Price, Low to High" ascending becomes "Price ↑". A label without a
     * comma comes back unchanged, with no arrow.
     */
    private static String appendSortArrow(String label, SortField sortField) {
        // Replace everything from the first comma with an arrow for the sort direction
        if (label == null) {
            return "";
        } else if (label.contains(",") && null != sortField) {
            // only use label before comma and append the correct arrow direction
            return String.format("%s %s", label.substring(0, label.indexOf(",")),
                    sortField.getSortOrder() == SortOrder.ASCENDING ? "\u2191" : "\u2193");
        }

        return label;
    }

    /**
     * In the brand path the array is sized by getCount, and positions whose item is null stay
     * null. That keeps index i aligned with optionList.getItem(i), which applySortOption relies
     * on.
     */
    public static String[] getSortLabels(Resources res) {
        String[] sortLabelsArray;

        final BrandConfig brandConfig = BrandConfig.getInstance();
        OptionList optionList = brandConfig.getOptionList("mraSortOptionList");
        if (optionList != null) {
            // Retrieve sort options from brand data
            sortLabelsArray = new String[optionList.getCount()];
            for (int i = 0; i < optionList.getCount(); i++) {
                OptionItem item = optionList.getItem(i);
                if (item == null) {
                    continue;
                }

                sortLabelsArray[i] = item.getLabel();
            }
        } else {
            // Use local static resource for info
            sortLabelsArray = res.getStringArray(R.array.property_sort_list_items);
        }

        return sortLabelsArray;
    }

    /**
     * Mirrors getSortLabels index for index. In the resource path label i maps to ListSortType
     * ordinal i, and labels beyond the enum's length leave null fields.
     */
    public static SortField[] getSortFields(Resources res) {
        SortField[] sortFieldsArray;

        final BrandConfig brandConfig = BrandConfig.getInstance();
        OptionList optionList = brandConfig.getOptionList("mraSortOptionList");
        if (optionList != null) {
            // Retrieve sort options from brand data
            sortFieldsArray = new SortField[optionList.getCount()];
            for (int i = 0; i < optionList.getCount(); i++) {
                OptionItem item = optionList.getItem(i);
                if (item == null) {
                    continue;
                }

                sortFieldsArray[i] = new SortField(item);
            }
        } else {
            // Use local static resources for data
            String [] sortLabelsArray = res.getStringArray(R.array.property_sort_list_items);
            ListSortType[] sortTypeArray = ListSortType.values();
            sortFieldsArray = new SortField[sortLabelsArray.length];
            for(int i=0; i < sortLabelsArray.length; i++) {
                SortField field = null;
                // Positions past the last enum constant get no field rather than throwing.
                if (i >= 0 && i < sortTypeArray.length) {
                    switch(sortTypeArray[i]) {
                        case PRICE_DESCEND:
                            field = new SortField(PropertyField.PRICE.getName(), SortOrder.DESCENDING);
                            break;
                        case PRICE_ASCEND:
                            field = new SortField(PropertyField.PRICE.getName(), SortOrder.ASCENDING);
                            break;
                        case SQRFEET_DESCEND:
                            field = new SortField(PropertyField.SQR_FOOTAGE.getName(), SortOrder.DESCENDING);
                            break;
                        case SQRFEET_ASCEND:
                            field = new SortField(PropertyField.SQR_FOOTAGE.getName(), SortOrder.ASCENDING);
                            break;
                        case LISTING_DATE_DESCEND:
                            field = new SortField(PropertyField.LISTING_DATE.getName(), SortOrder.DESCENDING);
                            break;
                        case STATUS:
                            field = new SortField(PropertyField.PROPERTY_STATUS.getName(), SortOrder.ASCENDING);
                            break;
                        case MLS_ID:
                            field = new SortField(PropertyField.MLS_ID.getName(), SortOrder.DESCENDING);
                            break;
                    }
                }
                if (field != null) {
                    sortFieldsArray[i] = field;
                }
            }
        }

        return sortFieldsArray;
    }

    private static void showSortDialog(final Context context) {
        // Without a context no dialog can be built, so the call does nothing.
        if(null == context) {
            return;
        }

        // The dialog is themed with the FragmentDialog_Alert style through a wrapper, so the
        // caller's context is left unchanged.
        Context themedContext = new ContextThemeWrapper(context, R.style.FragmentDialog_Alert);
        AlertDialog.Builder adb = new AlertDialog.Builder(themedContext);
        adb.setTitle(context.getString(R.string.property_sort_dialog_title));

        Resources res = context.getResources();
        final String [] labels = getSortLabels(res);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.list_generic_item, labels);
        adb.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row position and indexes the labels array directly, so it lines up
                // with the positions applySortOption expects.
                applySortOption(which, labels[which]);
            }
        });

        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }

    /**
     * Payload posted on the EventBus when a sort option is applied; it holds the resolved field
     * and the label the user tapped.
     */
    public static class SortChangeEvent {
        private SortField sortField;
        private String value;

        public SortChangeEvent(SortField sortField, String value) {
            this.sortField = sortField;
            this.value = value;
        }

        public SortField getSortField() {
            return sortField;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void showSortPopupMenu(final Context context, View v) {
        // Each menu item's id is its label index, so applySortOption receives the same position
        // the dialog would pass. All items share group 1 and order 1, so they keep the order in
        // which they were added.
        Resources res = v.getResources();
        final String[] labels = getSortLabels(res);
        final PopupMenu popupMenu = new PopupMenu(context, v);
        Menu menu = popupMenu.getMenu();
        menu.clear();
        for(int i=0; i < labels.length; i++) {
            final int groupId = 1;
            final int itemId = i;
            final int itemOrder = 1;
            menu.add(groupId, itemId, itemOrder, labels[i]);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item title is the label text shown, which is the same string the dialog
                // passes.
                applySortOption(item.getItemId(), item.getTitle().toString());
                popupMenu.dismiss();
                return false;
            }
        });

        popupMenu.show();
    }

    /**
     * Constant order must match the entries of property_sort_list_items and property_sort_labels,
     * because ordinals index both arrays and menu positions.
     */
    public enum ListSortType {
        PRICE_DESCEND, PRICE_ASCEND, LISTING_DATE_DESCEND, SQRFEET_DESCEND, SQRFEET_ASCEND, STATUS,
        MLS_ID
    }

    /**
     * itemId is a list position, not a resource id. In the local path position 3 gives
     * SQRFEET_DESCEND, so square footage descending; positions outside the enum give no field.
     * When no field resolves, no event is posted.
     */
    static void applySortOption(int itemId, String itemLabel) {
        BrandConfig config = BrandConfig.getInstance();
        OptionList optionList = config.getOptionList("mraSortOptionList");

        // Use sort option from brand data if available
        SortField newSortField = null;
        if (optionList != null) {
            // In the brand path the position goes straight to getItem; a null item resolves to no
            // field.
            OptionItem item = optionList.getItem(itemId);
            if (item != null) {
                newSortField = new SortField(item);
            }
        } else {
            // Otherwise use local static resources for sort option
            ListSortType[] sortValues = ListSortType.values();
            if (itemId >= 0 && itemId < sortValues.length) {
                switch (sortValues[itemId]) {
                    case PRICE_DESCEND:
                        newSortField = new SortField(PropertyField.PRICE.getName(), SortField.SortOrder.DESCENDING);
                        break;
                    case PRICE_ASCEND:
                        newSortField = new SortField(PropertyField.PRICE.getName(), SortField.SortOrder.ASCENDING);
                        break;
                    case SQRFEET_DESCEND:
                        newSortField = new SortField(PropertyField.SQR_FOOTAGE.getName(), SortField.SortOrder.DESCENDING);
                        break;
                    case SQRFEET_ASCEND:
                        newSortField = new SortField(PropertyField.SQR_FOOTAGE.getName(), SortField.SortOrder.ASCENDING);
                        break;
                    case LISTING_DATE_DESCEND:
                        newSortField = new SortField(PropertyField.LISTING_DATE.getName(), SortField.SortOrder.DESCENDING);
                        break;
                    case STATUS:
                        newSortField = new SortField(PropertyField.PROPERTY_STATUS.getName(), SortField.SortOrder.ASCENDING);
                        break;
                    case MLS_ID:
                        newSortField = new SortField(PropertyField.MLS_ID.getName(), SortField.SortOrder.DESCENDING);
                        break;
                }
            }
        }

        if(newSortField != null) {
            // Listeners receive both the resolved field and the label the user tapped.
            EventBus.post(new SortChangeEvent(newSortField, itemLabel));
        }
    }

    /**
     * Anchors a popup menu to the sort button when one is given; otherwise it falls back to a
     * dialog, which needs only the context.
     */
    public static void showSortMenu(Context context, View sortButton) {
        if (sortButton != null) {
            showSortPopupMenu(context, sortButton);
        } else {
            showSortDialog(context);
        }
    }
}
