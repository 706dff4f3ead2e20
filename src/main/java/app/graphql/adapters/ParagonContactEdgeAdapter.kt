/*
 * Maps one edge of the contacts list to and from JSON, where the edge object holds a __typename
 * beside the contact fragment's own fields. The type name and the fragment are both read from the
 * same object, one pass each, so the reader passed in must be able to rewind. toJson writes them
 * back side by side in that object.
 */
package app.graphql.adapters

import app.agent.ContactAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.ContactsForParagonAgentIdQuery

/**
 * Adapter for ContactsForParagonAgentIdQuery.ParagonContactEdge: reads `__typename`, then
 * rewinds and reads the contact fragment from the same object
 *
 */
object ParagonContactEdgeAdapter : Adapter<ContactsForParagonAgentIdQuery.ParagonContactEdge> {
  /**
   * RESPONSE_NAMES is only "__typename", so the loop ends at the first other field.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForParagonAgentIdQuery.ParagonContactEdge {
    // Null unless the first pass meets __typename; the value is not checked against any expected
    // type.
    var typename: String? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // Rewinding lets ContactAdapter read the whole object from its start, including __typename if
    // it needs it.
    reader.rewind()
    val agentContact = ContactAdapter.fromJson(reader, customScalarAdapters)

    // This throws when __typename was never read, because typename is still null.
    return ContactsForParagonAgentIdQuery.ParagonContactEdge(
        typename = typename!!,
        agentContact = agentContact
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ContactsForParagonAgentIdQuery.ParagonContactEdge) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.typename)
    // The fragment's fields go into the same object, after __typename.
    ContactAdapter.toJson(writer, customScalarAdapters, value.agentContact)
  }

  /**
   * Though declared last, this is set up when the object is initialized, before fromJson or toJson
   * can use it.
   */
  private val RESPONSE_NAMES = listOf("__typename")
}
