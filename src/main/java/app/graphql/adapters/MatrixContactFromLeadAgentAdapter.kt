/*
 * Converts the agent object of ContactFromLeadForMatrixAgentIdQuery, whose single required field,
 * contacts, is delegated to ContactsAdapter. fromJson reads the nested contacts through an
 * unbuffered obj() wrapper and then requires it to be set. toJson writes the key and the nested
 * object through the same wrapper.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactFromLeadForMatrixAgentIdQuery

object MatrixContactFromLeadAgentAdapter : com.apollographql.apollo3.api.Adapter<ContactFromLeadForMatrixAgentIdQuery.Agent> {
  /**
   * Field order here fixes the index that selectName returns, so index 0 in the reader always
   * means "contacts".
   */
  val RESPONSE_NAMES: List<String> = listOf("contacts")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      ContactFromLeadForMatrixAgentIdQuery.Agent {
    // ContactsAdapter.obj() returns a non-null Contacts, so this stays null only when the
    // "contacts" key never appears.
    var _contacts: ContactFromLeadForMatrixAgentIdQuery.Contacts? = null
    while(true) {
      // selectName returns -1 for an unknown key and then for the end of the object, which ends
      // the loop.
      when (reader.selectName(RESPONSE_NAMES)) {
        // A repeated "contacts" key is read again and the later value replaces the earlier one.
        0 -> _contacts = ContactsAdapter.obj().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // A response without "contacts" throws a NullPointerException here, not a null field.
    return ContactFromLeadForMatrixAgentIdQuery.Agent(
      contacts = _contacts!!
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: ContactFromLeadForMatrixAgentIdQuery.Agent
  ) {
    writer.name("contacts")
    // No nullable() is used because value.contacts is non-null. obj() opens and closes the nested
    // JSON object around ContactsAdapter's fields.
    ContactsAdapter.obj().toJson(writer,
        customScalarAdapters, value.contacts)
  }
}
