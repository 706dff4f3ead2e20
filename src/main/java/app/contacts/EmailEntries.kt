/*
 * Creates blank email entries for the editor and turns an entry's source string into a localized
 * description.
 */
package app.contacts

import android.content.Context
import app.agent.AgentContactDetail
import com.aldevex.contacts.models.SourceType
import java.util.UUID

fun newEmail(): AgentContactDetail.ContactEmailAddress {
    // The same random UUID fills id and refId; each new entry starts editable, with no address and
    // the Manual source key.
    val uuid = UUID.randomUUID().toString()
    return AgentContactDetail.ContactEmailAddress(
        id = uuid,
        editable = true,
        emailAddress = null,
        fieldName = "email",
        sourceType = SourceType.Manual.key,
        refId = uuid
    )
}

fun AgentContactDetail.ContactEmailAddress.describeSource(context: Context): String? {
    // A null sourceType, or one matching no SourceType by name or toString, yields null instead of
    // a description.
    return sourceType?.let {
        (try {
            SourceType.valueOf(it)
        } catch (e: Exception) {
            SourceType.values().find { t -> t.toString() == it }
        })?.descriptionString(context)
    }
}
