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
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.search.HomeOptions
import com.aldevex.search.OptionItem
import com.aldevex.search.RangeValue
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import com.aldevex.viewmodel.SearchSuggestionsViewModelFactory
import com.aldevex.widgets.ProgressButton
import events.EventBus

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
        val searchItem2: HomeOptions.SearchItem?,
        val isReset: Boolean = false,
        val isClear: Boolean = false,
        val hasNoUpdate: Boolean = false,
    )

    protected var rootView: View? = null
    var searchButton2: ProgressButton? = null
    private var filterContainer: LinearLayout? = null
    private var isReset = false
    private var isClear = false

    private val activitySearchViewModel by activityViewModels<SearchSuggestionsViewModel> {
        SearchSuggestionsViewModelFactory(null)
    }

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
    override val isBackPressDismissible: Boolean
        get() = false

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_search_criteria, container, false)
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
        searchButton2 = view.findViewById(R.id.btn_search)
        searchButton2?.setText(getString(R.string.search_homes))
        searchButton2?.setOnClickListener { performSearch() }
        view.findViewById<Button>(R.id.btn_reset)?.setOnClickListener { resetFilters() }
        view.findViewById<Button>(R.id.btn_clear_search)?.setOnClickListener { clearSearchItem() }
        bindFields()
    }

    /** Search and filter options may differ after a session or MLS change, so the rows are rebuilt. */
    fun onSearchContextChanged() {
        HomeOptions.clearCache()
        bindFields()
    }

    /** Applies the draft criteria and hands them to the main screen. */
    fun performSearch() {
        val viewModel = getSearchViewModel()
        val searchCriteria = criteria.createCopy()
        viewModel.criteria.value = searchCriteria
        submitListingSearchEvent()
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

    /** Back closes the filters without a search. */
    override fun onBackPressed(): Boolean {
        postSearchCriteriaEvent(criteria, criteria.searchItem?.type, false)
        dismissDialog()
        return true
    }

    private fun resetFilters() {
        getSearchViewModel().resetFilters()
        isReset = true
        bindFields()
    }

    private fun clearSearchItem() {
        getSearchViewModel().selectSearchItem(null, resetFields = true)
        criteria.searchItem = null
        isClear = true
        bindFields()
    }

    /** One row per field of the draft criteria: yes/no fields, then ranges, then option lists. */
    private fun bindFields() {
        val container = filterContainer ?: return
        container.removeAllViews()
        val criteria = criteria
        val inflater = LayoutInflater.from(container.context)
        for (fieldName in criteria.booleanFieldNames.sorted()) {
            val row = inflater.inflate(R.layout.searchcriteria_togglerow, container, false)
            row.findViewById<TextView>(R.id.search_criteria_toggle_text)?.text = fieldLabel(fieldName)
            row.findViewById<SwitchCompat>(R.id.search_criteria_toggle_button)?.apply {
                isChecked = criteria.getBooleanValue(fieldName)
                setOnCheckedChangeListener { _, checked -> criteria.setBooleanValue(fieldName, checked) }
            }
            container.addView(row)
        }
        for (fieldName in criteria.rangeFieldNames.sorted()) {
            val row = inflater.inflate(R.layout.searchcriteria_defaultrow, container, false)
            row.findViewById<TextView>(R.id.search_criteria_default_text)?.text = fieldLabel(fieldName)
            row.findViewById<TextView>(R.id.search_criteria_selected_option_text)?.text =
                describeRange(criteria.getRangeValue(fieldName))
            row.setOnClickListener { showRangeSelect(fieldName) }
            container.addView(row)
        }
        for (fieldName in criteria.optionFieldNames.sorted()) {
            val row = inflater.inflate(R.layout.searchcriteria_defaultrow, container, false)
            row.findViewById<TextView>(R.id.search_criteria_default_text)?.text = fieldLabel(fieldName)
            row.findViewById<TextView>(R.id.search_criteria_selected_option_text)?.text =
                describeOptions(criteria.getOptionValues(fieldName))
            row.setOnClickListener { showOptionSelect(fieldName) }
            container.addView(row)
        }
    }

    private fun showRangeSelect(fieldName: String) {
        val options = HomeOptions.getOptionList(fieldName) ?: return
        val dialog = RangeSelectFragment()
        dialog.setLabel(fieldLabel(fieldName))
        dialog.setMinValues(options)
        dialog.setMaxValues(options)
        dialog.setSelectedRange(criteria.getRangeValue(fieldName))
        dialog.setListener { _, range ->
            criteria.setRangeValue(fieldName, range)
            bindFields()
        }
        dialog.show(parentFragmentManager, RangeSelectFragment.TAG)
    }

    private fun showOptionSelect(fieldName: String) {
        val context = context ?: return
        val options = HomeOptions.getOptionList(fieldName)?.items ?: return
        val selected = criteria.getOptionValues(fieldName).orEmpty()
        val checked = BooleanArray(options.size) { index -> selected.any { it.value == options[index].value } }
        AlertDialog.Builder(context)
            .setTitle(fieldLabel(fieldName))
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

    private fun fieldLabel(fieldName: String): String =
        fieldName.replaceFirstChar { it.uppercase() }

    private fun describeRange(range: RangeValue?): String? {
        if (range == null || range.isEmpty) return getString(R.string.search_criteria_any)
        val min = range.min?.displayText ?: getString(R.string.no_minimum)
        val max = range.max?.displayText ?: getString(R.string.no_maximum)
        return "$min - $max"
    }

    private fun describeOptions(options: List<OptionItem>?): String =
        if (options.isNullOrEmpty()) getString(R.string.search_criteria_any) else options.joinToString { it.displayText }

    override fun onDestroyView() {
        rootView = null
        searchButton2 = null
        filterContainer = null
        super.onDestroyView()
    }
}
