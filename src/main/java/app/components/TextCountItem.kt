/*
 * Pairs two observable strings, one for the text and one for a count.
 */
package app.components

import androidx.lifecycle.LiveData

data class TextCountItem(
    val text: LiveData<String>,
    val count: LiveData<String>
)
