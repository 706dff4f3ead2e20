/*
 * Clears back-stack and drawer state before another screen is opened from a menu.
 */
package navigation

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.aldevex.R

/**
 * Readies a screen for a navigation menu selection made elsewhere (a listing or chat screen
 * handing back the button its menu was tapped on).
 */
object NavigationHelper {

    /**
     * Empties the fragment stack and closes the drawers, so the screen the button opens is shown
     * on top of the map rather than behind what was open before.
     */
    @JvmStatic
    fun prepareMenuNavigation(activity: FragmentActivity) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop is queued rather
        // than done at once.
        activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // An activity without the drawer_layout view skips this step.
        activity.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawers()
    }
}
