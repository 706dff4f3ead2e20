/*
 * Reads and writes CreateContactForIresMutation.Contact. fromJson scans keys until it has
 * __typename, rewinds, and then has UserProfileAdapter parse the same object into
 * agentContactDetail. toJson writes __typename and then lets UserProfileAdapter append its fields
 * through the same writer.
 */
package app.graphql.adapters

import app.agent.UserProfileAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.CreateContactForIresMutation
import com.apollographql.apollo3.api.json.JsonWriter

object ContactFieldsAdapter: Adapter<CreateContactForIresMutation.Contact> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactForIresMutation.Contact {
        var typename: String? = null
        while (true) {
            // A 0 from selectName means the key was __typename. Any other value breaks out,
            // leaving typename null if __typename had not yet appeared.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // The rewind lets the profile adapter read the object from its beginning, after the
        // typename scan has already advanced the reader.
        reader.rewind()
        val agentContactDetail = UserProfileAdapter.fromJson(reader, customScalarAdapters)
        // If __typename was never read, typename!! fails with a NullPointerException.
        return CreateContactForIresMutation.Contact(
            __typename = typename!!,
            agentContactDetail = agentContactDetail
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactForIresMutation.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        UserProfileAdapter.toJson(writer, customScalarAdapters, value.agentContactDetail)
    }

    /**
     * This list holds the only key the typename scan recognises. Its single entry corresponds to
     * branch 0.
     */
    private val RESPONSE_NAMES: List<String> = listOf("__typename")
}
