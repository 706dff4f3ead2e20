/*
 * Builds a filter form from the brand's field list and edits the view model's draft criteria in
 * place. Each picker writes its value into the draft and then rebuilds every row through
 * bindFields. performSearch stores the result of the draft's createCopy as the view model's
 * criteria, tracks the run, posts a SearchCriteriaEvent and dismisses; back posts the draft itself
 * with hasNoUpdate set. isReset and isClear record a reset or clear since the last search and
 * travel with the next event. The views are set up once per content view, guarded by rootView, and
 * released in onDestroyView.
 */
package com.aldevex.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import app.brand.BrandConfig
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.adapters.SearchCriteriaAdapter
import com.aldevex.models.SearchCriteriaItem
import com.aldevex.search.HomeOptions
import com.aldevex.search.OptionItem
import com.aldevex.search.RangeValue
import com.aldevex.search.SearchCriteriaRowType
import com.aldevex.search.SearchFieldType
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import com.aldevex.viewmodel.SearchSuggestionsViewModelFactory
import com.aldevex.widgets.ProgressButton
import events.EventBus
import java.text.DateFormat

/**
 * The search filters of the main screen. It edits the draft criteria of the shared
 * [SearchSuggestionsViewModel] (a switch per yes/no field, a range dialog per range field, a choice
 * dialog per option field) and on search hands the criteria to the main screen as a
 * [SearchCriteriaEvent].
 */
open class SearchCriteriaFragment : BaseDialogFragment() {

    /**
     * The outcome of the filters: the criteria to search with and the kind of search item they
     * carry; [isReset] after the filters were reset, [isClear] after the search item was cleared,
     * [hasNoUpdate] when the filters closed without a search.
     */
    class SearchCriteriaEvent(
        val filterCriteria: FilterCriteria,
        val searchItem: HomeOptions.SearchItem?,
        val isReset: Boolean = false,
        val isClear: Boolean = false,
        val hasNoUpdate: Boolean = false,
    )

    /**
     * Set by the first onViewCreated for a content view and cleared in onDestroyView, so each new
     * content view is set up exactly once.
     */
    protected var rootView: View? = null
    var searchButton: ProgressButton? = null
    private var filterContainer: LinearLayout? = null
    /**
     * Cleared only by performSearch; a back press posts them unchanged and leaves them set.
     */
    private var isReset = false
    private var isClear = false

    /**
     * Scoped to the activity, so the draft and the applied criteria are shared with the other
     * users of this view model in the same activity.
     */
    private val activitySearchViewModel by activityViewModels<SearchSuggestionsViewModel> {
        SearchSuggestionsViewModelFactory(null)
    }

    /**
     * Open so a subclass can supply a different view model; criteria and every action go through
     * this method.
     */
    open fun getSearchViewModel(): SearchSuggestionsViewModel = activitySearchViewModel

    /** The criteria being edited. */
    val criteria: FilterCriteria
        get() = getSearchViewModel().draftCriteria.value

    override val screenName: String
        get() = "SearchCriteriaFragment"

    override val toolbarTitle: Int
        get() = R.string.search_criteria_title

    /** Lives in the map screen's right drawer, whose closing applies the criteria (NavDrawerListener). */
    override val alertDialogId: Int = R.id.right_drawer_container
    override val dialogId: Int = R.id.right_drawer_container
    /**
     * Because this is false, onBackPressed always dismisses the fragment itself and returns true.
     */
    override val isBackPressDismissible: Boolean
        get() = false

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_search_criteria, container, false)
        // onViewCreated is called directly so the setup runs on this view; the rootView check
        // makes any later call for the same view do nothing.
        onViewCreated(view, savedInstanceState)
        return view
    }

    /** Set up once, for the content view that createContentView hands in. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (rootView == null) {
            rootView = view
            initViews(savedInstanceState)
        }
    }

    open fun initViews(savedInstanceState: Bundle?) {
        val view = rootView ?: return
        activity?.let { getSearchViewModel().trackFilterOpened(it) }
        filterContainer = view.findViewById(R.id.search_criteria_fields)
        searchButton = view.findViewById(R.id.btn_search)
        searchButton?.setText(getString(R.string.search_homes))
        searchButton?.setOnClickListener { performSearch() }
        view.findViewById<Button>(R.id.btn_reset)?.setOnClickListener { resetFilters() }
        view.findViewById<Button>(R.id.btn_clear_search)?.setOnClickListener { clearSearchItem() }
        bindFields()
    }

    /** Search and filter options may differ after a session or MLS change, so the rows are rebuilt. */
    fun onSearchContextChanged() {
        // The cached options are cleared before the rows are rebuilt so that pickers load the
        // options again.
        HomeOptions.clearCache()
        bindFields()
    }

    /** Applies the draft criteria and hands them to the main screen. */
    fun performSearch() {
        val viewModel = getSearchViewModel()
        // The object stored in the view model and posted is the result of createCopy, not the
        // draft object itself.
        val searchCriteria = criteria.createCopy()
        viewModel.criteria.value = searchCriteria
        // The tracking call reads the draft, which still matches the copy at this point.
        submitListingSearchEvent()
        // Posted before the flags are cleared below, so the event still carries any reset or clear
        // made since the last search; passing true as newSearch makes hasNoUpdate false.
        postSearchCriteriaEvent(searchCriteria, searchCriteria.searchItem?.type, true)
        isReset = false
        isClear = false
        dismissDialog()
    }

    open fun submitListingSearchEvent() {
        getSearchViewModel().trackSearchRun(criteria)
    }

    open fun postSearchCriteriaEvent(
        searchCriteria: FilterCriteria,
        item: HomeOptions.SearchItem?,
        newSearch: Boolean,
    ) {
        EventBus.post(SearchCriteriaEvent(searchCriteria, item, isReset, isClear, !newSearch))
    }

    /**
     * Back closes the filters without a search. One on the back stack (a saved search's criteria) is left to the
     * stack to pop: its dismissDialog comes back here.
     */
    override fun onBackPressed(): Boolean {
        // Posts the draft with hasNoUpdate true (newSearch false) and the current isReset and
        // isClear.
        postSearchCriteriaEvent(criteria, criteria.searchItem?.type, false)
        if (isBackPressDismissible) return false
        dismissDialog()
        return true
    }

    private fun resetFilters() {
        // The view model resets the draft; the rows are rebuilt to show the reset values.
        getSearchViewModel().resetFilters()
        isReset = true
        bindFields()
    }

    private fun clearSearchItem() {
        // The draft's searchItem is set to null here as well, after the view model's own clear.
        getSearchViewModel().selectSearchItem(null, resetFields = true)
        criteria.searchItem = null
        isClear = true
        bindFields()
    }

    /**
     * One row per field of the brand's search field list ("mraSearchFieldList"), drawn by the
     * [SearchCriteriaAdapter] with the draft criteria's value: a switch per yes/no field, a date row,
     * a range row or a choice row; a tap on a row opens its picker.
     */
    private fun bindFields() {
        val container = filterContainer ?: return
        // Every change rebuilds all rows from scratch, so listeners are always attached to the
        // current views.
        container.removeAllViews()
        val items = criteriaItems()
        // The adapter only builds row views through getView and is never attached to a list view.
        val adapter = SearchCriteriaAdapter(container.context, items, null)
        for ((index, item) in items.withIndex()) {
            // Rows without a field bundle or fieldName are skipped; index keeps each row lined up
            // with its adapter position.
            val field = item.extras ?: continue
            val fieldName = field.getString("fieldName") ?: continue
            val row = adapter.getView(index, null, container)
            when (item.rowType) {
                SearchCriteriaRowType.ToggleRow -> row.findViewById<SwitchCompat>(R.id.search_criteria_toggle_button)
                    ?.setOnCheckedChangeListener { _, checked -> criteria.setBooleanValue(fieldName, checked) }
                SearchCriteriaRowType.DateRow -> row.setOnClickListener { showDateSelect(fieldName, item.text) }
                // The whole field bundle is passed because the range picker also needs fieldType.
                SearchCriteriaRowType.SpinnerRow -> row.setOnClickListener { showRangeSelect(field, item.text) }
                else -> row.setOnClickListener { showOptionSelect(fieldName, item.text) }
            }
            container.addView(row)
        }
    }

    private fun criteriaItems(): List<SearchCriteriaItem> {
        val criteria = criteria
        // A missing list gives no rows; a field without fieldName, or with a type not handled
        // below, is dropped.
        return BrandConfig.getInstance().getBundleList("mraSearchFieldList").orEmpty().mapNotNull { field ->
            val fieldName = field.getString("fieldName") ?: return@mapNotNull null
            val label = field.getString("label") ?: fieldLabel(fieldName)
            when (SearchFieldType.fromString(field.getString("fieldType"))) {
                SearchFieldType.CHECKBOX -> SearchCriteriaItem(label, null, SearchCriteriaRowType.ToggleRow, criteria.getBooleanValue(fieldName))
                // A set date is formatted in the default locale's date style, and an unset one
                // shows the search_criteria_any string.
                SearchFieldType.DATE -> SearchCriteriaItem(label, criteria.getDateValue(fieldName)?.let { DateFormat.getDateInstance().format(it) }
                    ?: getString(R.string.search_criteria_any), SearchCriteriaRowType.DateRow)
                SearchFieldType.MIN_RANGE, SearchFieldType.MAX_RANGE, SearchFieldType.MIN_MAX_RANGE ->
                    SearchCriteriaItem(label, describeRange(criteria.getRangeValue(fieldName)), SearchCriteriaRowType.SpinnerRow)
                SearchFieldType.OPTION_LIST ->
                    SearchCriteriaItem(label, describeOptions(criteria.getOptionValues(fieldName)), SearchCriteriaRowType.MultiSelectRow)
                else -> null
            }?.apply { extras = field }
        }
    }

    /** A min and max picker, or a single one for a field that has only a minimum or a maximum. */
    private fun showRangeSelect(field: Bundle, label: String) {
        val fieldName = field.getString("fieldName") ?: return
        // A field with no option list opens no picker.
        val options = HomeOptions.getOptionList(fieldName) ?: return
        val type = SearchFieldType.fromString(field.getString("fieldType"))
        val dialog = RangeSelectFragment()
        dialog.setAlertMode(true)
        dialog.setLabel(label)
        // MIN_RANGE shows only the minimum picker, MAX_RANGE only the maximum one, and
        // MIN_MAX_RANGE both.
        if (type != SearchFieldType.MAX_RANGE) dialog.setMinValues(options)
        if (type != SearchFieldType.MIN_RANGE) dialog.setMaxValues(options)
        dialog.setSelectedRange(criteria.getRangeValue(fieldName))
        // The chosen range is written into the draft, and the rows are rebuilt so the row shows
        // it.
        dialog.setListener { _, range ->
            criteria.setRangeValue(fieldName, range)
            bindFields()
        }
        dialog.show(parentFragmentManager, RangeSelectFragment.TAG)
    }

    private fun showDateSelect(fieldName: String, label: String) {
        val dialog = DatePickerDialogFragment()
        dialog.setAlertMode(true)
        dialog.setTitle(label)
        criteria.getDateValue(fieldName)?.let { dialog.setSelectedDate(it) }
        dialog.setDateSetListener { _, date ->
            criteria.setDateValue(fieldName, date.time)
            bindFields()
        }
        dialog.show(parentFragmentManager, DatePickerDialogFragment.TAG)
    }

    private fun showOptionSelect(fieldName: String, label: String) {
        val context = context ?: return
        val options = HomeOptions.getOptionList(fieldName)?.items ?: return
        val selected = criteria.getOptionValues(fieldName).orEmpty()
        // An option is checked when any selected value equals its value: with options A, B and C
        // and only B selected, this gives false, true, false.
        val checked = BooleanArray(options.size) { index -> selected.any { it.value == options[index].value } }
        AlertDialog.Builder(context)
            .setTitle(label)
            .setMultiChoiceItems(options.map { it.displayText }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(R.string.search_criteria_apply) { _, _ ->
                criteria.setOptionValues(fieldName, options.filterIndexed { index, _ -> checked[index] })
                bindFields()
            }
            .setNegativeButton(R.string.search_criteria_cancel, null)
            .show()
    }

    /**
     * Used when a field has no label: "beds" becomes "Beds".
     */
    private fun fieldLabel(fieldName: String): String =
        fieldName.replaceFirstChar { it.uppercase() }

    private fun describeRange(range: RangeValue?): String? {
        // A missing or empty range shows the search_criteria_any string.
        if (range == null || range.isEmpty) return getString(R.string.search_criteria_any)
        val min = range.min?.displayText ?: getString(R.string.no_minimum)
        // A missing bound uses the no_minimum or no_maximum string, so a range with only a minimum
        // shows that minimum's display text, a dash, then the no_maximum text.
        val max = range.max?.displayText ?: getString(R.string.no_maximum)
        return "$min - $max"
    }

    /**
     * Several options are joined with a comma and a space, and none shows the search_criteria_any
     * string.
     */
    private fun describeOptions(options: List<OptionItem>?): String =
        if (options.isNullOrEmpty()) getString(R.string.search_criteria_any) else options.joinToString { it.displayText }

    override fun onDestroyView() {
        // Clearing rootView lets the next content view run initViews again.
        rootView = null
        searchButton = null
        filterContainer = null
        super.onDestroyView()
    }
}
