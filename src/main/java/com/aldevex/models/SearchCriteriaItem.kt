/*
 * Holds the state of one search criteria row: label, row type, chosen option, slider position and
 * labels, toggle flag and optional extras. The primary constructor sets only the label and row
 * type; the secondary constructors also set the chosen option text, and one of them sets its index
 * too.
 */
package com.aldevex.models

import android.os.Bundle
import com.aldevex.search.SearchCriteriaRowType

class SearchCriteriaItem (
    text: String,
    rowType: SearchCriteriaRowType
) {
    var text = text
        private set
    var rowType = rowType
        private set
    var selectedOptionText: String? = null
        private set
    var selectedOptionIndex: Int = 0
        private set
    var extras: Bundle? = null
    var sliderPosition: Int = 0
    /**
     * No constructor sets this, so reading it before assigning it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sliderLabels: Array<String>
    var toggled = false

    constructor(
        text: String,
        selectedOptionText: String?,
        rowType: SearchCriteriaRowType,
        toggled: Boolean? = null
    ) : this(
        text = text,
        rowType = rowType
    ) {
        this.selectedOptionText = selectedOptionText

        // A null toggled leaves the flag at its default of false.
        if (toggled != null)
            this.toggled = toggled
    }

    constructor(
        text: String,
        selectedOptionText: String?,
        selectedOptionIndex: Int,
        rowType: SearchCriteriaRowType,
        toggled: Boolean? = null
    ) : this(
        text = text,
        rowType = rowType
    ) {
        this.selectedOptionText = selectedOptionText
        this.selectedOptionIndex = selectedOptionIndex

        if (toggled != null)
            this.toggled = toggled
    }
}
