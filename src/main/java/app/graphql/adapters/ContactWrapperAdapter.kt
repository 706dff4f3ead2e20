/*
 * Builds CreateContactForMatrixMutation.Contact in two passes. The first pass over the object
 * reads __typename, then a rewind lets UserProfileAdapter read the fragment fields. toJson writes
 * both parts flat into one object.
 */
package app.graphql.adapters

import app.agent.UserProfileAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.CreateContactForMatrixMutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter

object ContactWrapperAdapter : Adapter<CreateContactForMatrixMutation.Contact> {
    private val RESPONSE_NAMES = listOf("__typename")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactForMatrixMutation.Contact {
        var typename: String? = null
        // Non-matching names are skipped, and the loop exits when selectName reports the end of
        // the object.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Without this rewind, the fragment adapter would start after the fields already consumed.
        // SyncResponseAdapter reads this adapter through obj(true), which makes the rewind
        // possible.
        reader.rewind()
        val agentContactDetail = UserProfileAdapter.fromJson(reader, customScalarAdapters)
        // typename!! fails with a NullPointerException when the response omits __typename.
        return CreateContactForMatrixMutation.Contact(
                __typename = typename!!,
                agentContactDetail = agentContactDetail)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactForMatrixMutation.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // The fragment fields follow __typename inside the same object that the obj() wrapper
        // opened.
        UserProfileAdapter.toJson(writer, customScalarAdapters, value.agentContactDetail)
    }
}
