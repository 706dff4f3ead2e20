/*
 * Holds a contact's full record, every field nullable, with phone numbers, email addresses, saved
 * listings and saved searches as nested types. The email property reads only the first list entry,
 * so it yields null when that entry or its address is null, even if later entries hold one.
 */
package app.agent

data class AgentContactDetail(
    val id: String?,
    val firstName: String?,
    val lastName: String?,
    val hidden: Boolean?,
    val photoUrl: String?,
    val notes: String?,
    val activeSince: Any?,
    val sources: List<Source?>?,
    val contactPhoneNumbers: List<ContactPhoneNumber?>?,
    val contactEmailAddresses: List<ContactEmailAddress?>?,
    val savedListings: List<SavedListing?>?,
    val savedSearches: List<SavedSearch?>?
) {
    /** The contact's first email address, null when it has none. */
    val email: String?
        get() = contactEmailAddresses?.firstOrNull()?.emailAddress

    /**
     * A type separate from AgentContact.Source despite the same field, so the two aren't
     * interchangeable.
     */
    data class Source(
        val sourceType: String?
    )

    data class ContactPhoneNumber(
        val id: String?,
        val editable: Boolean?,
        val fieldName: String?,
        val phoneNumber: String?,
        val sourceType: String?,
        val refId: String?
    )

    data class ContactEmailAddress(
        val id: String?,
        val editable: Boolean?,
        val emailAddress: String?,
        val fieldName: String?,
        val sourceType: String?,
        val refId: String?
    )

    /**
     * Names a group of listings; the list and each of its entries may be null.
     */
    data class SavedListing(
        val name: String?,
        val sourceType: String?,
        val listings: List<Listing?>?
    )

    data class SavedSearch(
        val name: String?,
        val refId: String?,
        val sourceType: String?,
        val criteriaDescription: String?
    )

    data class Listing(
        val mlsNumber: String?,
        val uid: String?
    )
}
