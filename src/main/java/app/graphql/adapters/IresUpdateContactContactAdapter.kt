/*
 * Converts the contact returned by UpdateContactForIresMutation, joining __typename with profile
 * fields that UserProfileAdapter reads and writes. fromJson takes two passes over one JSON object,
 * so the reader must be able to rewind. toJson emits __typename and the profile fields side by
 * side in that object.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.UpdateContactForIresMutation
import app.agent.UserProfileAdapter

/**
 * Reads __typename, then rewinds so that UserProfileAdapter can read the fragment fields of the
 * same contact object.
 */
object IresUpdateContactContactAdapter : Adapter<UpdateContactForIresMutation.Contact> {
    private val FIELD_NAMES: kotlin.collections.List<String> = listOf("__typename")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactForIresMutation.Contact {
        // Null until the first pass reads "__typename". The !! at construction turns its absence
        // into a NullPointerException.
        var typename: String? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Read the same object again for the fragment fields
        reader.rewind()
        // After the rewind the reader sits at the object's first key again, so UserProfileAdapter
        // starts from the top of the same contact object.
        val agentContactDetail =
                UserProfileAdapter.fromJson(reader, customScalarAdapters)
        return UpdateContactForIresMutation.Contact(
                __typename = typename!!,
                agentContactDetail = agentContactDetail
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateContactForIresMutation.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // The fragment writes its fields into the current object after __typename.
        UserProfileAdapter.toJson(writer, customScalarAdapters, value.agentContactDetail)
    }
}
