/*
 * Named visibility states, each carrying a fixed integer value.
 */
package com.aldevex.util

enum class Visibility(val value: Int) {
    VISIBLE(0),
    GONE(8),
    INVISIBLE(4)
}
