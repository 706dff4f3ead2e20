/*
 * Converts one contact edge of the agent contacts query between JSON and a typed value made of its
 * type name plus a contact fragment from the same JSON object. Reading makes two passes over the
 * object, one for __typename and one after rewinding for the fragment; writing emits the name and
 * then ContactAdapter's fields without opening a new object.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import app.agent.AgentContact
import app.agent.ContactAdapter
import com.aldevex.ContactsForMatrixAgentIdQuery

object NodeDataAdapter : Adapter<ContactsForMatrixAgentIdQuery.MatrixContactEdge> {
    private val RESPONSE_NAMES = listOf("__typename")
    const val STABLE_FLAGS = 8
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForMatrixAgentIdQuery.MatrixContactEdge {
        var typename: String? = null
        while (true) when (reader.selectName(RESPONSE_NAMES)) {
            0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
        }
        // Read the same object again for the fragment fields
        reader.rewind()
        // Parsing starts again from the first field, so this works only when the reader supports
        // rewinding, as a buffered one does.
        val agentContact: AgentContact = ContactAdapter.fromJson(reader, customScalarAdapters)
        return ContactsForMatrixAgentIdQuery.MatrixContactEdge(typename!!, agentContact)
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactsForMatrixAgentIdQuery.MatrixContactEdge) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.typename)
        ContactAdapter.toJson(writer, customScalarAdapters, value.agentContact)
    }
}
