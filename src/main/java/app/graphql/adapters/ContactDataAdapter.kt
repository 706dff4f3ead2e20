/*
 * Reads and writes the contact object returned by CreateContactForParagonMutation, made of
 * __typename plus the fields UserProfileAdapter handles in the same JSON object. fromJson scans
 * the object once for __typename, rewinds, and lets UserProfileAdapter read it again. The reader
 * must therefore support rewinding, which ContactSyncDataAdapter supplies through obj(true).
 */
package app.graphql.adapters

import app.agent.UserProfileAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.CreateContactForParagonMutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.obj

object ContactDataAdapter : Adapter<CreateContactForParagonMutation.Contact> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactForParagonMutation.Contact {
        // Set only by the first pass; if the object has no __typename, typename!! throws a
        // NullPointerException when the Contact is built.
        var typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // the fragment fields are read from the same object
        reader.rewind()
        // The fragment read must follow the __typename pass and reader.rewind(), or its fields would
        // already be consumed.
        val agentContactDetail = UserProfileAdapter.fromJson(reader, customScalarAdapters)
        return CreateContactForParagonMutation.Contact(
            __typename = typename!!,
            agentContactDetail
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactForParagonMutation.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // There is no obj() wrapper here, so UserProfileAdapter writes into the object the caller
        // opened.
        UserProfileAdapter.toJson(writer, customScalarAdapters, value.agentContactDetail)
    }
}
