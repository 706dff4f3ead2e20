/*
 * Converts an AgentContactDetail into the lighter AgentContact and into GraphQL create and update
 * inputs, and answers name and source questions about it. Every source check goes through
 * getSourceTypes, which parses the raw source strings into a SourceType set. The create and update
 * builders share toEmailInput and toPhoneInput for nested entries. They wrap each nullable field
 * with Optional.presentIfNotNull, so a null field is sent as absent rather than as an explicit
 * null, and both stamp the Manual source key.
 */
package app.contacts

import android.content.Context
import app.agent.AgentContact
import app.agent.AgentContactDetail
import com.apollographql.apollo3.api.Optional
import com.aldevex.contacts.models.SourceType
import input.ContactEmailAddressInput
import input.ContactPhoneNumberInput
import input.CreateContactInput
import input.UpdateContactInput

/**
 * formatName falls back to a localized no-name string when both parts are null or blank.
 */
fun AgentContactDetail.displayName(context: Context): String {
    return formatName(context, firstName, lastName)
}

/**
 * Only Matrix, Paragon and Ires count as MLS sources here, while the SavedListing and SavedSearch
 * checks leave out Ires.
 */
fun AgentContactDetail.hasMlsSource(): Boolean {
    // A single match is enough, and an empty set (no sources) gives false.
    return getSourceTypes().any {
        it == SourceType.Matrix || it == SourceType.Paragon || it == SourceType.Ires
    }
}

fun AgentContactDetail.isHomeSpotterSource(): Boolean {
    return getSourceTypes().contains(SourceType.HomeSpotter)
}

fun AgentContactDetail.getSourceTypes() : Set<SourceType> {
    // A null sources list gives an empty set; null entries, null sourceType strings and strings
    // matching neither a constant name nor its toString form are dropped. valueOf matches the
    // constant name and throws otherwise, so the find is tried next. Duplicates collapse: sources
    // [null, "Matrix", "Matrix"] yield {Matrix}.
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

fun AgentContactDetail.toContact(): AgentContact {
    // Keeps only the id, the names, the hidden flag and the raw sourceType strings; a null source
    // entry becomes Source(null) instead of being dropped, unlike in getSourceTypes.
    return AgentContact(this.id, this.firstName, this.lastName, this.hidden, this.sources?.map { AgentContact.Source(it?.sourceType) })
}

fun AgentContactDetail.toSaveRequest(refId: String): CreateContactInput {
    // The first argument is always Absent, and refId and the Manual key are passed as plain
    // values. Null email or phone lists become absent, and null entries inside them are skipped.
    return CreateContactInput(
            Optional.Absent,
            Optional.presentIfNotNull(this.contactEmailAddresses?.mapNotNull { it?.let { it1 -> it1.toEmailInput() } }),
            Optional.presentIfNotNull(this.firstName),
            Optional.presentIfNotNull(this.lastName),
            Optional.presentIfNotNull(this.notes),
            Optional.presentIfNotNull(this.contactPhoneNumbers?.mapNotNull { it?.let {it1 -> it1.toPhoneInput() } }),
            Optional.presentIfNotNull(this.photoUrl),
            refId,
            SourceType.Manual.key
    )
}

fun AgentContactDetail.ContactEmailAddress.toEmailInput(): ContactEmailAddressInput {
    // Arguments are positional, so their order (address, fieldName, refId, sourceType) must match
    // the ContactEmailAddressInput constructor.
    return ContactEmailAddressInput(
        Optional.presentIfNotNull(
        emailAddress
        ),
        Optional.presentIfNotNull(
        fieldName
        ),
        Optional.presentIfNotNull(
        refId
        ),
        Optional.presentIfNotNull(
        sourceType
        )
    )
}

fun AgentContactDetail.ContactPhoneNumber.toPhoneInput(): ContactPhoneNumberInput {
    // Here fieldName comes before the number, unlike the email input, where the address comes
    // first.
    return ContactPhoneNumberInput(
        Optional.presentIfNotNull(
        fieldName
        ),
        Optional.presentIfNotNull(
        phoneNumber
        ),
        Optional.presentIfNotNull(
        refId
        ),
        Optional.presentIfNotNull(
        sourceType
        )
    )
}

fun AgentContactDetail.toContactInput(): UpdateContactInput {
    // Same mapping as toSaveRequest, but it carries the contact id and leaves the third argument
    // Absent instead of taking a refId.
    return UpdateContactInput(
            Optional.presentIfNotNull(this.contactEmailAddresses?.mapNotNull { it?.let { it1 -> it1.toEmailInput() } }),
            Optional.presentIfNotNull(this.firstName),
            Optional.Absent,
            Optional.presentIfNotNull(this.id),
            Optional.presentIfNotNull(this.lastName),
            Optional.presentIfNotNull(this.notes),
            Optional.presentIfNotNull(this.contactPhoneNumbers?.mapNotNull { it?.let {it1 -> it1.toPhoneInput() } }),
            Optional.presentIfNotNull(this.photoUrl),
            SourceType.Manual.key
    )
}
