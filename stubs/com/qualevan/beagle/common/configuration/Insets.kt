// Stands in for the debug-menu library's (com.qualevan.beagle, not served by any registry) window insets,
// which it hands to the listeners that draw over the app's layout.
package com.qualevan.beagle.common.configuration

data class Insets(val left: Int, val top: Int, val right: Int, val bottom: Int)
