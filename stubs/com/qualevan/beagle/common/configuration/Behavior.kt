// Stands in for the debug-menu library's (com.qualevan.beagle, not served by any registry) behaviour
// settings: whether shaking the device opens the menu on a given screen.
package com.qualevan.beagle.common.configuration

import android.app.Activity

data class Behavior(val shakingToShowEnabledSelector: (Activity?) -> Boolean = { true })
