/*
 * Tracks checkbox rows keyed by text, with at most one row per text. toggleRow flips an existing
 * row or adds a checked one, and isToggled reports false for any text never toggled.
 */
package com.aldevex.viewmodel

import androidx.lifecycle.ViewModel

class CheckboxListViewModel : ViewModel() {
  private val rows = ArrayList<CheckboxRow>(1)

  private fun addRow(text: String, toggled: Boolean) {
    val row = CheckboxRow(text, toggled)
    if (rows.none { it.getText() == text }) {
      rows.add(row)
    }
  }

  fun isToggled(tableText: String) : Boolean  {
    var toggled = false
    rows.forEach { row ->
      if (row.getText() == tableText) {
        toggled = row.isToggled()
      }
    }
    return toggled
  }

  /**
   * Both branches that create a row add it as checked, so the first toggle of new text makes it
   * true.
   */
  fun toggleRow(text: String) {
    if (rows.size > 0)  {
      val row = rows.firstOrNull { it.getText() == text }
      if (row != null) {
        row.setToggled(!row.isToggled())
      } else addRow(text, true)
    }
    else {
      addRow(text, true)
    }
  }

  data class CheckboxRow(private var text: String, private var toggled: Boolean) {
    fun getText() = text
    fun isToggled() = toggled
    fun setToggled(toggled: Boolean) { this.toggled = toggled }
  }
}
