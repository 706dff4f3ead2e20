/*
 * The option select dialog reads the title, the option list and its items as observable data from
 * this interface. It also asks whether several items may be chosen, and calls dismiss.
 */
package com.aldevex.viewmodel;

import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.lifecycle.LiveData;

import com.aldevex.search.OptionItem;
import com.aldevex.search.OptionList;

/**
 * What the option select dialog reads from the model behind it.
 */
public interface OptionSelectViewModel {
    String getDialogTitle();

    LiveData<OptionList> getOptionList();

    LiveData<SnapshotStateList<OptionItem>> getOptionItems();

    boolean isMultiSelect();

    void dismiss();
}
