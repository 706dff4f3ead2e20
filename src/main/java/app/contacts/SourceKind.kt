/*
 * Classifies a saved listing by its parsed source type and, for HomeSpotter lists, by its name.
 */
package app.contacts

import app.agent.AgentContactDetail
import com.aldevex.contacts.models.SourceType

fun AgentContactDetail.SavedListing.isMls(): Boolean {
    // Only Matrix and Paragon count; a null or unknown source gives null, which the == true turns
    // into false.
    return getSourceType()?.let { it == SourceType.Matrix || it == SourceType.Paragon } == true
}

fun AgentContactDetail.SavedListing.isFavorites() : Boolean {
    // The name check is exact and case-sensitive, and both it and isHidden require the HomeSpotter
    // source.
    return getSourceType() == SourceType.HomeSpotter && name == "favorites"
}

fun AgentContactDetail.SavedListing.isHidden(): Boolean {
    return getSourceType() == SourceType.HomeSpotter && name == "hiddens"
}

fun AgentContactDetail.SavedListing.getSourceType() : SourceType? {
    // Tries the constant name first, then toString; null when nothing matches.
    return sourceType?.let {
        try {
            SourceType.valueOf(it)
        } catch (e: Exception) {
            SourceType.values().find { t -> t.toString() == it }
        }
    }
}
