/*
 * Lists four density choices: normal, dense, extra dense and wrap content.
 */
package com.aldevex.ui.epoxy

enum class Density {
    NORMAL,
    DENSE,
    EXTRA_DENSE,
    WRAP_CONTENT
}
