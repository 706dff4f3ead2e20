/*
 * Builds display names for contacts and parses their source strings. formatName is shared with
 * AgentContactDetail.displayName, and getSourceTypes mirrors the detail version for the lighter
 * AgentContact.
 */
package app.contacts

import android.content.Context
import app.agent.AgentContact
import com.aldevex.R
import com.aldevex.contacts.models.SourceType

fun formatName(context: Context, firstName: String?, lastName: String?): String {
    // Null parts are skipped, so a first name alone gives "Ann" with no trailing space; parts that
    // are only blanks still fall through to the resource string.
    val name = listOfNotNull(firstName, lastName).joinToString(" ")
    return if (name.isNotBlank()) name else context.getString(R.string.contacts_list_no_name)
}

fun AgentContact.getDisplayName(context: Context): String {
    return formatName(context, firstName, lastName)
}

fun AgentContact.getSourceTypes() : Set<SourceType> {
    return sources?.mapNotNull { source ->
        source?.sourceType?.let {
            try {
                SourceType.valueOf(it)
            } catch (e: Exception) {
                // Fall back to matching the enum's string form
                SourceType.values().find { t -> t.toString() == it }
            }
        }
    }?.toSet() ?: setOf()
}
