/*
 * Lists earlier search suggestions in a RecyclerView, fed from the activity-scoped view model's
 * LiveData. onCreateView inflates the layout through data binding. onViewCreated then attaches the
 * layout manager, adapter, action mode callback and observer, which need the created view and its
 * lifecycle owner. Each new suggestion list replaces the adapter's items. A delete action in
 * multi-select mode removes the selected items from the view model and notifies the adapter
 * position by position, and refresh clears the search.
 */
package com.aldevex.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.R
import com.aldevex.apis.MraSearchItem
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import app.databinding.SearchSuggestionsFragmentBinding
import dev.jaldalix.ktx.setAll
import ui.ActionModeController
import ui.SearchSuggestionsAdapter

class SearchSuggestionsFragment : Fragment() {
	private val recyclerView get() = view?.findViewById<RecyclerView>(R.id.search_suggestions_recycler_view)

	/**
	 * Scoped to the host activity, so other fragments of that activity see the same view model and
	 * suggestions.
	 */
	private val viewModel by activityViewModels<SearchSuggestionsViewModel>()
	private val adapter by lazy {
		SearchSuggestionsAdapter(viewModel)
	}

	/**
	 * Null when the host is not an AppCompatActivity, and built on first use, which happens in
	 * setupViews.
	 */
	private val actionModeCallback by lazy {
		(activity as? AppCompatActivity)?.let { act ->
			ActionModeController(act, adapter, { mode, item, vm ->
				when (item?.itemId) {
					R.id.action_delete -> {
						// Items are collected before removal, while the selected positions still
						// index the adapter's current list.
						val items = vm.getSelectedPositions().map { position -> adapter.getItems()[position] }
						viewModel.removeFromPreviousItems(items)
						// Positions are notified from highest to lowest, since each removal shifts the
						// positions after it.
						vm.getSelectedPositions().sortedDescending().forEach { position -> adapter.notifyItemRemoved(position) }
						vm.setActionModeActive(false)
					}
				}
				vm.setActionModeActive(false)
				true
			}, R.menu.multi_select_delete)
		}
	}

	private fun setupViews() {
		recyclerView?.run {
			layoutManager = LinearLayoutManager(this@SearchSuggestionsFragment.context)
			adapter = this@SearchSuggestionsFragment.adapter
		}
		adapter.setActionModeCallback(actionModeCallback)
		viewModel.suggestions.observe(viewLifecycleOwner, { suggests -> applySuggestions(suggests) })
	}

	private fun applySuggestions(suggests: List<MraSearchItem>) {
		val adapterItems = adapter.getItems()
		adapterItems.setAll(suggests)
		// The whole list is replaced, so every row is rebound at once rather than changed item by
		// item.
		adapter.notifyDataSetChanged()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val binding = SearchSuggestionsFragmentBinding.inflate(inflater, container, false)
		binding.apply {
			setViewModel(this@SearchSuggestionsFragment.viewModel)
			lifecycleOwner = viewLifecycleOwner
		}
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupViews()
	}

	fun refresh() {
		viewModel.clearSearch()
	}

	companion object
}
