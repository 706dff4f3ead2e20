package com.aldevex.viewmodel

import android.app.Activity
import android.app.Application
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.analytics.HsAnalytics
import com.aldevex.apis.MraSearchItem
import com.aldevex.search.HomeOptions
import com.aldevex.util.CountryRestrictions
import com.aldevex.util.VowRestrictionUtils
import com.aldevex.analytics.AnalyticsEvent
import dev.jaldalix.ktx.NonNullLiveData
import dev.jaldalix.ktx.combineLatest
import dev.jaldalix.ktx.mutableLiveData
import dev.jaldalix.ktx.mutableLiveDataOf
import event.Event
import logging.Logger
import api.client.MlsApiService
import preferences.PreferenceLiveData
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the search bar state, suggestions and filter criteria
 */
class SearchSuggestionsViewModel(
    application: Application,
    initialFilterCriteria: FilterCriteria?,
) : ViewModelBase(application) {

    /**
     * Whether the search bar is focused
     */
    val searchFocused = mutableLiveData<Boolean>()

    /**
     * The current input query
     */
    val queryText = mutableLiveDataOf("")

    /**
     * Results from API for [queryText]
     */
    private val queryResults =
        queryText.switchMap { liveData(viewModelScope.coroutineContext + IO) { emit(getSearchSuggestions(it)) } }

    private val previousItemsStore = PreferenceLiveData.observe(
        BaseApplication.sharedPrefs,
        "previousSearchItems",
        ""
    )

    /**
     * Previous searches, from [previousItemsStore]
     */
    private val previousItems = previousItemsStore.map {
        (if (!it.isNullOrEmpty()) MraSearchItem.parseList(it) else null)
            ?.filter { item -> !item.getDisplayString().isNullOrEmpty() }
            ?.map { item -> // Set flag to indicate item should be listed as a default suggestion
                item.isDefault = true
                // Every stored item is marked as a default suggestion once parsed, since the flag
                // is not taken from the stored JSON.
                item
            }
            ?: emptyList()
    }

    /**
     * Previous items, plus a "Current Location" entry
     */
    private val suggestionsWithLocation = previousItems.map {
        // Current Location always comes first, ahead of any stored item, and is built fresh on
        // each change rather than stored.
        mutableListOf<MraSearchItem>().apply {
            MraSearchItem.createFromType(HomeOptions.SearchItem.CURRENT_LOCATION).apply {
                setDisplayString(HomeOptions.SearchItem.CURRENT_LOCATION.fullName)
            }.also { add(it) }
            addAll(it)
        }
    }

    /**
     * Results from API for [queryText], or [suggestionsWithLocation] if [queryResults] is empty
     */
    val suggestions = combineLatest(queryResults, suggestionsWithLocation) { results, previous ->
        val value = if (results.isNullOrEmpty()) null else results
        // An empty or null API result falls back to the stored suggestions, so clearing the query
        // shows history again instead of a blank list.
        value ?: previous ?: emptyList()
    }

    /**
     * Whether suggestions are being loaded from API
     */
    val loading = mutableLiveDataOf(false)

    /**
     * The text placed into the Search bar
     */
    val searchHint = object : LiveData<Spanned>() {
        init {
            // The Canadian hint is used only when Canada is the single valid country.
            val res = if (CountryRestrictions.isCanadianMarket()
                && CountryRestrictions.validCountryCount == 1
            ) R.string.search_hint_ca else R.string.search_hint
            val text = application.getString(res)
            // An empty string resource leaves the hint with no value, so observers get no value
            // rather than an empty Spanned.
            if (!TextUtils.isEmpty(text)) value = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        }
    }

    /**
     * draftCriteria starts as a copy, so edits to it leave criteria unchanged until they are
     * applied elsewhere.
     */
    val criteria = NonNullLiveData(initialFilterCriteria ?: createInitialCriteria())
    // Make a copy which can be edited
    val draftCriteria = NonNullLiveData(criteria.value.createCopy())

    private var searchHistory = mutableListOf<String>()

    /**
     * Summary of the filter values, keyed by option field name
     */
    private var filterSummary: MutableMap<String, String> = HashMap()

    /**
     * Search item as set in [criteria]
     */
    val selectedSearchItem = criteria.map { it.searchItem }

    /**
     * Current [Event] containing the newly-selected [MraSearchItem]
     *
     * This fires when an item is selected through [selectSearchItem],
     * but not when it is set silently
     */
    val itemSelectedEvent = TimestampedLiveData<Event<MraSearchItem?>>()

    /**
     * When no criteria are passed in, this starts from the application's current criteria,
     * modified in place, or from a new FilterCriteria.
     */
    private fun createInitialCriteria(): FilterCriteria {
        val app = BaseApplication.getInstance()

        // Use the current criteria if it exists
        val criteria = app.filterCriteria?.apply {
            // Category and MLS fields are cleared so a new search does not carry over a
            // single-listing lookup.
            searchCategory = null
            mlsNumber = null
            mlsId = 0
        } ?: FilterCriteria()

        // Clear data not searchable under current VOW registration
        if (!VowRestrictionUtils.isVowRegistered()) criteria.clearVowRestrictedFields()

        // Fall back to the last map area unless a list search type is set
        if (criteria.locationSearchType != HomeOptions.SearchType.LIST
            && criteria.locationSearchType != HomeOptions.SearchType.REGION_LIST
        ) {
            // Any search type other than the two list types becomes LAST_MAP, so the search opens
            // on the last map area.
            criteria.locationSearchType = HomeOptions.SearchType.LAST_MAP
        }

        return criteria
    }

    fun trackAutocompleteSelection(searchItemType: HomeOptions.SearchItem) {
        HsAnalytics.trackSegmentEvent(
            AnalyticsEvent.withProperty(
                "Connect Autocomplete Option Selected",
                "search_type",
                searchItemType.jsonName
            )
        )
        HsAnalytics.trackEventFull("search", "chose autocomplete")
    }

    fun trackFilterOpened(activity: Activity) {
        //adds segment event to track Filter Options dialog opened
        HsAnalytics.trackSegmentEvent(AnalyticsEvent.ofName("Connect Search Options Opened"))
        HsAnalytics.trackScreen(activity, "search filter")
        HsAnalytics.trackEventFull("search", "open search filters")
    }

    fun trackSearchRun(searchCriteria: FilterCriteria, type: String = "filtered") {
        HsAnalytics.trackSegmentEvent(
            AnalyticsEvent.withFilters(
                "Connect Search Run",
                searchCriteria,
                "search_type",
                type
            )
        )
        HsAnalytics.trackEventFull("search", "hit search button")
    }

    /**
     * Selects [item] from the search suggestions
     *
     * @param resetFields Whether to clear all search data when [item] is not the same
     * as the current selected criteria
     * @param silent Whether to skip firing [itemSelectedEvent]
     */
    fun selectSearchItem(
        item: MraSearchItem?,
        resetFields: Boolean = false,
        silent: Boolean = false,
    ) {

        // Selecting the item that is already set does nothing: no field reset, no event and no
        // analytics, so repeat taps stay quiet.
        if (criteria.value.searchItem != item) {
            if (resetFields) criteria.value.resetSearchItemFields()
            criteria.value.searchItem = item
            // Reassigning the same mutated object makes observers of criteria, and
            // selectedSearchItem derived from it, see the change, since changing a field alone
            // notifies no one.
            criteria.value = criteria.value

            // A silent selection still updates criteria; only the one-shot event for the UI is
            // skipped.
            if (!silent) itemSelectedEvent.setValue(Event(item))

            item?.type?.also(::trackAutocompleteSelection)
        }
    }

    /**
     * Enables listening for changes in [searchView]
     */
    fun attachToSearchView(searchView: SearchView) {
        searchView.apply {
            // The compare keeps repeated focus callbacks from tracking the bar tap more than once
            // per focus gain.
            setOnQueryTextFocusChangeListener { _, hasFocus ->
                if (hasFocus != searchFocused.value) {
                    searchFocused.value = hasFocus
                    if (hasFocus) trackSearchBarTap()
                }
            }
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                override fun onQueryTextChange(newText: String): Boolean {
                    // Each keystroke sets queryText, and switchMap drops the result of the
                    // previous query's block so only the newest text is shown.
                    queryText.value = newText
                    return true
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    viewModelScope.launch {
                        // This fetches again rather than reading suggestions, so a submit that
                        // comes before the live query finishes still acts on the submitted text. A
                        // blank query gives an empty list, and nothing is selected.
                        with(getSearchSuggestions(query)) {
                            // Select first item which is a "dismissed search" item, or otherwise the last one
                            (firstOrNull { it.isDismissItem } ?: lastOrNull())?.also(::selectSearchItem)
                        }
                    }
                    return true
                }
            })
        }
    }

    fun clearSearch() {
        // Clear the stored previous searches
        previousItemsStore.value = null

        trackClearSearch()
    }

    /**
     * Returns list of suggestions matching [query]
     */
    suspend fun getSearchSuggestions(query: String?): List<MraSearchItem> {

        // The loading flag is set on Main because LiveData.setValue must run on the main thread,
        // while the request itself runs on IO.
        withContext(Main) { loading.value = true }

        val result = withContext(IO) {
            if (query.isNullOrBlank()) emptyList()
            else {
                val vowParams = if (VowRestrictionUtils.hasVowRestrictedFields()) {
                    VowRestrictionUtils.buildVowUrlParams()
                } else {
                    null
                }
                MlsApiService.getInstance().getSearchSuggestions(query, vowParams) ?: emptyList()
            }
        }

        // Reached only when the request returns; if it throws, loading stays true.
        withContext(Main) { loading.value = false }
        return result
    }

    /**
     * Removes [item] from [previousItems]
     */
    fun removeFromPreviousItems(item: Collection<MraSearchItem>) {
        // Removal goes by equality, and the remaining list is written back even if nothing
        // matched.
        previousItems.value?.toMutableList()?.apply {
            removeAll(item)
            previousItemsStore.value = MraSearchItem.toJson(this)
        }
    }

    fun resetFilters() {
        // resetFields clears the fields tied to the selected item before the criteria defaults are
        // applied.
        selectSearchItem(null, resetFields = true)

        // Clear the filterSummary
        filterSummary.clear()
        draftCriteria.value.setDefaultValues()

        val currentCriteria = criteria.value
        // Reset criteria back to default values
        currentCriteria.setDefaultValues()
        // Put boolean values onto list of previous filter search options
        for (fieldName in currentCriteria.booleanFieldNames) {
            val `val` = currentCriteria.getBooleanValue(fieldName)
            if (`val`) {
                filterSummary["option$fieldName"] = "true"
            } else {
                filterSummary["option$fieldName"] = "false"
            }
        }
        // Put date values onto list of previous filter search options
        for (fieldName in currentCriteria.dateFieldNames) {
            val `val` = currentCriteria.getDateValue(fieldName)
            if (`val` != null) {
                filterSummary["option" + fieldName] = `val`.toString()
            }
        }
        for (fieldName in currentCriteria.rangeFieldNames) {
            val `val` = currentCriteria.getRangeValue(fieldName)
            if (`val` != null) {
                filterSummary["option" + fieldName] = `val`.toString()
            }
        }
        for (fieldName in currentCriteria.optionFieldNames) {
            val `val` = currentCriteria.getOptionValues(fieldName)
            if (`val` != null) {
                filterSummary["option" + fieldName] = `val`.toString()
            }
        }

        // A single refresh notifies observers after all defaults and the summary are in place.
        criteria.refresh()

        // Track the reset
        trackResetSearch()
    }

    /**
     * Stores [itemToSave] into [previousItemsStore]
     */
    fun savePreviousItem(itemToSave: MraSearchItem) {
        // Current Location is added to every list by suggestionsWithLocation, so storing it would
        // list it twice.
        if (itemToSave.type == HomeOptions.SearchItem.CURRENT_LOCATION) return // Current Location is not stored

        // previousItems is a mapped LiveData; while nothing observes it, its value is null and the
        // save is skipped.
        previousItems.value?.toMutableList()?.apply {
            // Move existing item to top, or otherwise add to very beginning
            firstOrNull { it == itemToSave }?.also {
                remove(it)
                add(0, it)
            } ?: let {
                // History holds at most five items. With five stored, the oldest (last) one is
                // dropped before the new item goes in at index 0.
                if (size >= 5) {
                    Logger.log("Previous item too large; removing last item")
                    removeAt(lastIndex)
                }
                // Stored items are never saved as dismiss items, so a later submit does not treat
                // history entries as dismissed searches.
                itemToSave.isDismissItem = false
                add(0, itemToSave)
                Logger.log("Previous item size: $size")
            }
            // Writing JSON to the preference re-parses it through previousItems, which refreshes
            // suggestions.
            previousItemsStore.value = MraSearchItem.toJson(this)
        }
    }

    fun trackClearSearch() {
        HsAnalytics.trackEventFull("search", "clear search", "from search criteria")
    }

    fun trackResetSearch() {
        HsAnalytics.trackEventFull("search", "reset search", "from search criteria")
    }

    fun trackSearchBarTap() {
        HsAnalytics.trackSegmentEvent(
            AnalyticsEvent.ofName(
                "Connect Autocomplete Search Bar Clicked"
            )
        )
        HsAnalytics.trackEventFull("search", "tap autocomplete search bar")
    }

    /**
     * Container for a LiveData which keeps track when [setValue] was last used
     */
    class TimestampedLiveData<T>(private val durationMillis: Long = 500) :
        MutableLiveData<T>() {
        private var lastSetTime: Long? = null

        override fun setValue(value: T) {
            lastSetTime = System.currentTimeMillis()
            super.setValue(value)
        }

        /**
         * True only if setValue was called within durationMillis (500 ms by default) of now; false
         * if it was never called. postValue goes through setValue on the main thread, so it also
         * sets the time.
         */
        val isRecent: Boolean
            get() = lastSetTime?.let { System.currentTimeMillis() - it < durationMillis } ?: false
    }
}
