package com.aldevex.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import com.aldevex.FilterCriteria

/**
 * A ViewModel factory which adds a filter criteria to a [SearchSuggestionsViewModel].
 */
class SearchSuggestionsViewModelFactory(private val filterCriteria: FilterCriteria?) : ViewModelProvider.Factory {
    /**
     * Creates a new instance of the given `Class`.
     *
     * Returns a new [SearchSuggestionsViewModel] built from the application held in [extras]
     * and the filter criteria.
     *
     * @param modelClass a `Class` whose instance is requested
     * @param extras An immutable map for [ViewModelProvider] initialization.
     *
     * @param <T> The type parameter for the ViewModel.
     * @return a newly created ViewModel
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // checkNotNull throws IllegalStateException when the extras hold no application.
        return SearchSuggestionsViewModel(
            checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]),
            filterCriteria
        ) as T
    }
}
