/*
 * Classifies a saved search by its parsed source type.
 */
package app.contacts

import app.agent.AgentContactDetail
import com.aldevex.contacts.models.SourceType

fun AgentContactDetail.SavedSearch.isMls(): Boolean {
    // Ires is not counted, and a null or unknown source yields false.
    return getSourceType()?.let { it == SourceType.Matrix || it == SourceType.Paragon } == true
}

fun AgentContactDetail.SavedSearch.isHomeSpotter(): Boolean {
    return getSourceType() == SourceType.HomeSpotter
}

fun AgentContactDetail.SavedSearch.getSourceType() : SourceType? {
    // When valueOf throws for an unknown name, find returns null if no toString form matches
    // either.
    return sourceType?.let {
        try {
            SourceType.valueOf(it)
        } catch (e: Exception) {
            SourceType.values().find { t -> t.toString() == it }
        }
    }
}
