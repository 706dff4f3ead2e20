package app.contacts

import android.content.Context
import app.agent.AgentContactDetail
import com.aldevex.contacts.models.SourceType
import java.util.UUID

fun newPhone(): AgentContactDetail.ContactPhoneNumber {
    // One UUID serves as both id and refId, and new phones always start editable with a Manual
    // source.
    val uuid = UUID.randomUUID().toString()
    return AgentContactDetail.ContactPhoneNumber(
        id = uuid,
        editable = true,
        fieldName = "phone",
        phoneNumber = null,
        sourceType = SourceType.Manual.key,
        refId = uuid
    )
}

/**
 * This returns null when sourceType is null or matches no SourceType by name or string form.
 */
fun AgentContactDetail.ContactPhoneNumber.describeSource(context: Context): String? {
    return sourceType?.let {
        (try {
            SourceType.valueOf(it)
        } catch (e: Exception) {
            SourceType.values().find { t -> t.toString() == it }
        })?.descriptionString(context)
    }
}
