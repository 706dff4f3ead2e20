/*
 * Names the two widgets that can show loading progress.
 */
package com.aldevex.util.loading

enum class LoadingUIElement {
    PROGRESS_BAR,
    SWIPE_REFRESH
}
