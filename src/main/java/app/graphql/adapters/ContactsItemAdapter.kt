/*
 * Converts one contact entry of the create-contacts mutation. The object's __typename is read
 * first, then the reader is rewound so ContactAdapter can read the agentContact fragment from the
 * very same object.
 */
package app.graphql.adapters

import app.agent.ContactAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.CreateContactsMutation

object ContactsItemAdapter : Adapter<CreateContactsMutation.Contact> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactsMutation.Contact {
        // typename starts as null so that a missing key is caught by the !! below.
        var typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // rewind so the fragment adapter reads the same object
        reader.rewind()
        // ContactAdapter reads agentContact from the rewound object, so it sees __typename and
        // every other key again.
        val agentContact = ContactAdapter.fromJson(reader, customScalarAdapters)
        return CreateContactsMutation.Contact(
        __typename = typename!!,
        agentContact = agentContact
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactsMutation.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // The fragment is written after __typename into the same open object, without a name key
        // of its own, so the output stays flat like the input.
        ContactAdapter.toJson(writer, customScalarAdapters, value.agentContact)
    }
}
