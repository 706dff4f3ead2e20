// Stand-in for androidx.navigation.ui.AppBarConfiguration and navigation-ui-ktx's AppBarConfiguration(navGraph,
// fallback) builder function (androidx.navigation:navigation-ui, not served here).
package androidx.navigation.ui

import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraph.Companion.findStartDestination

/**
 * Records only the start destination as top level; the library's builders from a menu or an ID
 * set, and its drawer-layout option, are absent here.
 */
class AppBarConfiguration private constructor(
    val topLevelDestinations: Set<Int>,
    val fallbackOnNavigateUpListener: OnNavigateUpListener?
) {
    fun interface OnNavigateUpListener {
        fun onNavigateUp(): Boolean
    }

    fun isTopLevelDestination(destination: NavDestination): Boolean = destination.id in topLevelDestinations

    class Builder(navGraph: NavGraph) {
        private val topLevelDestinations = mutableSetOf(navGraph.findStartDestination().id)
        private var fallbackOnNavigateUpListener: OnNavigateUpListener? = null

        fun setFallbackOnNavigateUpListener(listener: OnNavigateUpListener?): Builder {
            fallbackOnNavigateUpListener = listener
            return this
        }

        fun build(): AppBarConfiguration = AppBarConfiguration(topLevelDestinations, fallbackOnNavigateUpListener)
    }
}

inline fun AppBarConfiguration(
    navGraph: NavGraph,
    noinline fallbackOnNavigateUpListener: () -> Boolean = { false }
): AppBarConfiguration = AppBarConfiguration.Builder(navGraph)
    .setFallbackOnNavigateUpListener(fallbackOnNavigateUpListener)
    .build()
