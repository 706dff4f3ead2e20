/*
 * Locks each drawer closed when it closes and unlocks it when it opens, so a closed drawer cannot
 * be swiped open. Closing the right drawer applies the current filter criteria, ends draw mode and
 * publishes the criteria to the search view model.
 */
package com.aldevex.activities

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.aldevex.R
import com.aldevex.util.KeyboardUtils

internal class NavDrawerListener(val layout: DrawerLayout, val activity: MapActivity) : DrawerLayout.DrawerListener {
    override fun onDrawerClosed(drawerView: View) {
        layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView)
        if (drawerView.id == R.id.right_drawer_container) {
            KeyboardUtils.hideKeyboard(drawerView)
            // The criteria are applied before draw mode ends.
            activity.applyFilterCriteria(activity.currentCriteria())
            activity.endDrawMode()
            activity.searchViewModel.criteria.value = activity.currentCriteria()
        }
    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // slideOffset, from 0 closed to 1 open, drives the navigation bar's icon translation.
        if(drawerView == activity.contactMenuView && activity.navigationBar != null) {
            activity.navigationBar?.setIconTranslation(slideOffset)
        }
    }

    override fun onDrawerOpened(drawerView: View) {
        layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerView)
    }

}
