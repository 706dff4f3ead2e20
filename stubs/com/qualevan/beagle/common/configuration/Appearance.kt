// Stands in for the debug-menu library's (com.qualevan.beagle, not served by any registry) appearance
// settings: the theme the menu is drawn with.
package com.qualevan.beagle.common.configuration

import androidx.annotation.StyleRes

data class Appearance(@StyleRes val themeResourceId: Int? = null)
