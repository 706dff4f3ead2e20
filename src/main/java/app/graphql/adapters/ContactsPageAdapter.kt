/*
 * Reads and writes the paragonAgent object of the agent-contacts query. The loop reads two named
 * keys, __typename and contacts, with contacts parsed as a nested object through
 * PageInfoListAdapter. The reader is then rewound so ShortAgentAdapter can take its fragment
 * fields from the same object. Writing emits the two keys and then the fragment's fields into one
 * object.
 */
package app.graphql.adapters

import app.agent.ShortAgentAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactsForParagonAgentIdQuery

object ContactsPageAdapter : Adapter<ContactsForParagonAgentIdQuery.ParagonAgent> {
    /**
     * selectName returns the index of a key in this list: 0 for __typename and 1 for contacts.
     */
    private val RESPONSE_NAMES = listOf("__typename", "contacts")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForParagonAgentIdQuery.ParagonAgent {
        var typename: String? = null
        var contacts: ContactsForParagonAgentIdQuery.ParagonContacts? = null
        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                // obj() wraps PageInfoListAdapter so that the nested contacts object is begun and
                // ended around it.
                1 -> contacts = PageInfoListAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }
        // rewind so the fragment adapter reads the same object
        reader.rewind()
        // Because of the rewind, ShortAgentAdapter sees every key of the object, including
        // __typename and contacts, which the loop already consumed.
        val shortAgent = ShortAgentAdapter.fromJson(reader, customScalarAdapters)
        // Both !! assertions throw NullPointerException when __typename or contacts is missing, so
        // neither key is optional here.
        return ContactsForParagonAgentIdQuery.ParagonAgent(
        typename = typename!!,
        contacts = contacts!!,
        shortAgent = shortAgent
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactsForParagonAgentIdQuery.ParagonAgent) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.typename)
        writer.name("contacts")
        PageInfoListAdapter.obj().toJson(writer, customScalarAdapters, value.contacts)
        ShortAgentAdapter.toJson(writer, customScalarAdapters, value.shortAgent)
    }
}
