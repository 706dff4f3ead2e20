/*
 * Decides from the loading status map whether the progress bar is shown.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import com.aldevex.util.loading.LoadingStatusMap
import com.aldevex.util.loading.LoadingUIElement

private class ProgressBarVisibleMapper : Function<LoadingStatusMap, Boolean> {
    override fun apply(input: LoadingStatusMap): Boolean {
        // Loading shown through any other UI element yields false.
        return input.loading && input.loadingUIElement == LoadingUIElement.PROGRESS_BAR
    }
}
