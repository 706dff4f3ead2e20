/*
 * The Room entity for a stored contact, built from an AgentContact and turned back into one.
 */
package entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.agent.AgentContact

/**
 * A row of the local contacts table; displayName is what the contact list searches by name.
 */
@Entity(tableName = "contacts")
data class ContactEntity(
    @PrimaryKey val id: String?,
    val firstName: String?,
    val lastName: String?,
    val sources: List<AgentContact.Source?>?,
    val displayName: String?,
    val hidden: Boolean?
) {
    /**
     * displayName joins the names that are present with a space: "Ann" and null give "Ann", and
     * two nulls give an empty string.
     */
    constructor(contact: AgentContact) : this(
        contact.id,
        contact.firstName,
        contact.lastName,
        contact.sources,
        listOfNotNull(contact.firstName, contact.lastName).joinToString(" "),
        contact.hidden
    )

    /**
     * Only the stored fields come back, and the AgentContact constructor takes hidden before
     * sources.
     */
    fun toContact(): AgentContact = AgentContact(id, firstName, lastName, hidden, sources)
}
