/*
 * Reads a contact whose data is split between __typename and a fragment handled by
 * UserProfileAdapter. It makes two passes over the same object: the first picks out the type name,
 * and the second, from the start, lets the fragment adapter read its own fields.
 */
package app.graphql.adapters

import app.agent.UserProfileAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.DetailForIresContactIdQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter

object ContactRefAdapter : Adapter<DetailForIresContactIdQuery.Contact> {
    private val RESPONSE_NAMES = listOf("__typename")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DetailForIresContactIdQuery.Contact {
        var typename: String? = null
        // Only __typename is selected in this pass; every other name is skipped until the object
        // ends.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Moving back to the object's start lets UserProfileAdapter see every field, including
        // those skipped above. This needs a buffered reader, which obj(true) in
        // ContactResponseAdapter supplies.
        reader.rewind()
        val agentContactDetail = UserProfileAdapter.fromJson(reader, customScalarAdapters)
        // The typename!! below throws when the response carries no __typename.
        return DetailForIresContactIdQuery.Contact(
                __typename = typename!!,
                agentContactDetail = agentContactDetail)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DetailForIresContactIdQuery.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // The fragment's fields are written flat into the same object right after __typename, with
        // no nested object.
        UserProfileAdapter.toJson(writer, customScalarAdapters, value.agentContactDetail)
    }
}
