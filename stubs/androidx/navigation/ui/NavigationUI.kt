// Stand-in for androidx.navigation.ui.NavigationUI (androidx.navigation:navigation-ui, not served here): the
// toolbar takes the destination's label as title, shows an up arrow below the top-level destinations, and
// navigates up when it is tapped.
package androidx.navigation.ui

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController

object NavigationUI {
    @JvmStatic
    fun navigateUp(navController: NavController, configuration: AppBarConfiguration): Boolean {
        return navController.navigateUp() ||
            configuration.fallbackOnNavigateUpListener?.onNavigateUp() == true
    }

    @JvmStatic
    fun setupWithNavController(
        toolbar: Toolbar,
        navController: NavController,
        configuration: AppBarConfiguration
    ) {
        // Labels go into the title as they are, where the library first fills {argument}
        // placeholders from the destination's arguments.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            destination.label?.let { toolbar.title = it }
            if (configuration.isTopLevelDestination(destination)) {
                toolbar.navigationIcon = null
            } else {
                toolbar.navigationIcon = DrawerArrowDrawable(toolbar.context).apply { progress = 1f }
            }
        }
        toolbar.setNavigationOnClickListener { navigateUp(navController, configuration) }
    }
}
