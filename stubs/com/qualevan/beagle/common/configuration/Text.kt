// Stands in for the debug-menu library's (com.qualevan.beagle, not served by any registry) text holder: a
// literal text or a string resource.
package com.qualevan.beagle.common.configuration

import android.content.Context
import androidx.annotation.StringRes

sealed class Text {
    data class CharSequence(val charSequence: kotlin.CharSequence) : Text()
    data class ResourceId(@StringRes val resourceId: Int) : Text()

    fun resolve(context: Context): kotlin.CharSequence = when (this) {
        is CharSequence -> charSequence
        is ResourceId -> context.getText(resourceId)
    }
}
