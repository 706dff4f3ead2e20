/*
 * Shows the floating button for every mode except NONE, which maps to View.GONE.
 */
package com.aldevex.contacts.vm

import android.view.View
import androidx.arch.core.util.Function
import com.aldevex.contacts.vm.ContactDetailViewModel.FabMode

private class FabVisibilityMapper : Function<FabMode, Int> {
    override fun apply(input: FabMode): Int = if (input == FabMode.NONE) View.GONE else View.VISIBLE
}
