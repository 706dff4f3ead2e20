/*
 * Drives a support-library contextual action mode for multi-selection in a list. It keeps the
 * selected adapter positions, starts and finishes the mode through the activity, and asks the
 * adapter to redraw each row whose selection changes. Callers turn the mode on with
 * setActionModeActive(true) before toggling rows. Removing the last selected row ends the mode,
 * and when the framework destroys the mode every remaining row is deselected and refreshed. Menu
 * clicks go to the supplied lambda together with this controller.
 */
package ui

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import com.aldevex.R

class ActionModeController(
    private val activity: AppCompatActivity,
    private val actionModeAdapter: SelectionAdapter,
    private val onActionItemClicked: (ActionMode?, MenuItem?, ActionModeController) -> Boolean,
    private val actionModeMenu: Int
) : ActionMode.Callback {
    /**
     * Positions are kept in the order they were selected, and each appears at most once because
     * toggleSelection checks contains first.
     */
    private val selectedPositions = arrayListOf<Int>()
    private var actionMode: ActionMode? = null
    private var actionModeActive = false

    override fun onDestroyActionMode(mode: ActionMode) {
        actionModeActive = false
        flushPendingNotifications()
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // A menu resource of 0 means there is no menu, and returning false stops the mode from
        // starting.
        if (actionModeMenu == 0) {
            return false
        }
        mode.menuInflater.inflate(actionModeMenu, menu)
        return true
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return onActionItemClicked.invoke(mode, item, this)
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returning false tells the framework that the menu was not changed.
        return false
    }

    fun hasMenu() = actionModeMenu != 0

    fun setActionModeActive(isActive: Boolean) {
        // A mode already under way is kept with its selection; a second start would end it
        if (isActive && actionModeActive) return
        actionModeActive = isActive
        if (isActive) {
            startActionMode()
        } else {
            finishActionMode()
        }
    }

    fun isActionModeActive(): Boolean = actionModeActive

    // Clears the selection and refreshes each formerly selected row
    private fun flushPendingNotifications() {
        while (selectedPositions.size > 0) {
            selectedPositions[0].also {
                selectedPositions.removeAt(0)
                actionModeAdapter.notifyItemChanged(it)
            }
        }
    }

    fun toggleSelection(context: Context, position: Int) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position)
            actionModeAdapter.notifyItemChanged(position)
            updateTitle(context, selectedPositions.size)
        } else {
            selectedPositions.remove(position)
            actionModeAdapter.notifyItemChanged(position)
            if (selectedPositions.isEmpty()) {
                setActionModeActive(false)
            } else {
                updateTitle(context, selectedPositions.size)
            }
        }
    }

    fun getSelectedPositions(): List<Int> = selectedPositions

    fun isPositionSelected(position: Int) = selectedPositions.contains(position)

    private fun startActionMode() {
        actionModeActive = true
        actionMode = activity.startSupportActionMode(this)
    }

    private fun finishActionMode() {
        actionMode?.finish()
    }

    private fun updateTitle(context: Context, count: Int) {
        // The string is used as a format pattern, so with 3 selected rows the count 3 fills its
        // placeholder.
        actionMode?.setTitle(
            context.getString(R.string.multi_select_count).format(count)
        )
    }
}
