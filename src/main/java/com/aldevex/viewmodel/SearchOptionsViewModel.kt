/*
 * Backs an option-selection dialog. setOptionItems turns the caller's chosen items into the
 * selected list. optionItemStates combines that list with the current option list into Compose
 * state items, each marked selected when a chosen item has the same name. apply sends the selected
 * state items to the listener, and the other dialog methods only show or hide the apply control
 * through a state flow. setOptionItems must run before getOptionItems or apply, because both read
 * the lateinit optionItemStates.
 */
package com.aldevex.viewmodel

import android.os.Bundle

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel

import com.aldevex.search.OptionItem
import com.aldevex.search.OptionList

import dev.jaldalix.ktx.emptyLiveData
import dev.jaldalix.ktx.liveDataOf

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import logging.Logger

class SearchOptionsViewModel : ViewModel(), OptionSelectViewModel {
  private var title: String? = null
  private var subTitle: String? = null
  private val bundle = Bundle()
  private var multiSelect = false
  private var listener : SelectionListener? = null
  lateinit var optionItemStates : LiveData<SnapshotStateList<OptionItem>>
  private val optionList = emptyLiveData<OptionList>()
  private val selectedOptions = MutableLiveData<ArrayList<OptionItem>>()
  private val enabledState = liveDataOf(false)
  private val visibleState = MutableStateFlow(false)
  private val visible = visibleState.asStateFlow()

  /**
   * Sets each item from getItems(null) to unselected in place and returns those same objects as an
   * array, or null when the list or its items are null.
   */
  private fun resetItems(optionList: OptionList?) : Array<OptionItem>? {
    return optionList?.getItems(null)?.map {
      it.setSelected(false)
      it
    }?.toTypedArray()
  }

  private fun updateItems(options: ArrayList<OptionItem>) {
    selectedOptions.value = options
    if (::optionItemStates.isInitialized) {
      return
    }
    // Example: with chosen names [Red] and list items Red and Blue, Red is copied as selected and
    // Blue is copied with isSelected, which resetItems has just set to false. A null option list
    // gives an empty state list.
    val states = selectedOptions.switchMap { options -> optionList.map { optionList ->
      mutableStateListOf(*(resetItems(optionList)?.map { optionItem ->
        if (options.any { optionItem.getName() == it.getName() }) {
          OptionItem(optionItem.getName(), optionItem.getShortName(),
            optionItem.getIconResId(), optionItem.getIconUrl(),
            optionItem.getGroup(), optionItem.getParent(),
            optionItem.getValue(), optionItem.getMatchType(), true, optionItem.isHeader())
        } else {
          OptionItem(optionItem.getName(), optionItem.getShortName(),
            optionItem.getIconResId(), optionItem.getIconUrl(),
            optionItem.getGroup(), optionItem.getParent(),
            optionItem.getValue(), optionItem.getMatchType(), optionItem.isSelected(), optionItem.isHeader())
        }
      }?.toTypedArray() ?: arrayOf<OptionItem>()))
    } }
    // Created once; later calls only change the chosen options, so existing observers see updates.
    optionItemStates = states
  }

  fun getTitle(): String? {
    return title
  }

  override fun getDialogTitle(): String? {
    return title
  }

  override fun getOptionList(): MutableLiveData<OptionList> {
    return optionList
  }

  /**
   * Returns the apply-visibility flow: true after showApply, false after apply or any hide.
   */
  fun getApplyEnabled(): StateFlow<Boolean> {
    return visible
  }

  @Suppress("UNCHECKED_CAST")
  protected fun notifySelection() {
    var list = optionItemStates
    val selectedList = ArrayList<OptionItem>()
    (list.value as SnapshotStateList<OptionItem>?)?.let {
      it.forEach { item ->
        if (item.isSelected()) {
          selectedList.add(item)
        }
      }
    }
    listener?.let {
      it.onSelectionChanged(
        this,
        selectedList
      )
      Logger.debug("Selected Items: $selectedList")
    }
  }

  override fun getOptionItems(): LiveData<SnapshotStateList<OptionItem>> {
    return optionItemStates
  }

  override fun isMultiSelect(): Boolean {
    return multiSelect
  }

  /**
   * The listener is called first, then the apply control is hidden.
   */
  fun apply() {
    notifySelection()
    visibleState.value = false
  }

  fun hideApply() {
    visibleState.value = false
  }

  override fun dismiss() {
    hideApply()
  }

  fun onDialogConfirm() {
    apply()
  }

  fun onDialogDismiss() {
    hideApply()
  }

  fun showApply() {
    visibleState.value = true
  }

  //region Dynamic Property Setters

  fun setTitle(title: String?) {
    this.title = title
  }

  fun setSubTitle(subTitle: String?) {
    this.subTitle = subTitle
  }

  fun setMultiSelect(multiSelect: Boolean) {
    this.multiSelect = multiSelect
  }

  fun setListener(listener: SelectionListener) {
    this.listener = listener
  }

  /**
   * Each given item is flagged selected in place. Null or empty input becomes a single selected
   * "Any" item with match type ANY, so the chosen list is never empty; it marks only a list item
   * named "Any".
   */
  fun setOptionItems(items: List<OptionItem>?) {
    var optionItems = ArrayList<OptionItem>(1)
    if (items != null && !items.isEmpty()) {
      items.forEach { item ->
        item.setSelected(true)
        optionItems.add(item)
      }
    } else {
      optionItems.add(
        OptionItem(
          "Any", null,
          -1,
          null,
          null,
          null,
          "", OptionItem.MatchType.ANY, true, false
        )
      )
    }
    updateItems(optionItems)
  }
  //endregion

  /**
   * Allows an object to listen for one or more search options having been selected.
   */
  interface SelectionListener {
    fun onSelectionChanged(searchOptions: SearchOptionsViewModel?, selectedOptions: List<OptionItem>)
  }
}
