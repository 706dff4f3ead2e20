/*
 * Reads a contact list item whose single JSON object carries both `__typename` and the contact
 * fragment's fields. Parsing takes two passes over that object: the first picks up `__typename`,
 * then a rewind lets ContactAdapter read the fragment fields from the start. Writing puts both
 * sets of fields into one object.
 */
package app.graphql.adapters

import app.agent.ContactAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.ContactFromLeadForParagonAgentIdQuery

/**
 * Adapter for ContactFromLeadForParagonAgentIdQuery.ContactListItem: reads `__typename`, then
 * rewinds and reads the contact fragment from the same object
 *
 */
object TypenameFragmentAdapter : Adapter<ContactFromLeadForParagonAgentIdQuery.ContactListItem> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadForParagonAgentIdQuery.ContactListItem {
    var typename: String? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // The rewind lets ContactAdapter start again from the object's first key, so the reader must
    // support replaying.
    reader.rewind()
    val agentContact = ContactAdapter.fromJson(reader, customScalarAdapters)

    // `!!` throws when `__typename` is missing.
    return ContactFromLeadForParagonAgentIdQuery.ContactListItem(
        __typename = typename!!,
        agentContact = agentContact
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ContactFromLeadForParagonAgentIdQuery.ContactListItem) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // No name is written first, so ContactAdapter's fields go into the same object as
    // `__typename`.
    ContactAdapter.toJson(writer, customScalarAdapters, value.agentContact)
  }

  private val RESPONSE_NAMES = listOf("__typename")
}
