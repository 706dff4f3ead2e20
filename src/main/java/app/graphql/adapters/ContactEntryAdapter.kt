/*
 * Maps DetailForContactIdQuery.Contact to and from JSON in two passes over one object. The first
 * pass pulls out __typename, a rewind follows, and the second pass hands the whole object to
 * UserProfileAdapter for agentContactDetail. toJson mirrors this in one pass: __typename first,
 * then the profile fields.
 */
package app.graphql.adapters

import app.agent.UserProfileAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.DetailForContactIdQuery
import com.apollographql.apollo3.api.json.JsonWriter

object ContactEntryAdapter: Adapter<DetailForContactIdQuery.Contact> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DetailForContactIdQuery.Contact {
        var typename: String? = null
        while (true) {
            // Only __typename is recognised here. The first key not in RESPONSE_NAMES stops the
            // scan.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Without this rewind, UserProfileAdapter would begin where the scan stopped rather than
        // at the object's first field.
        reader.rewind()
        val agentContactDetail = UserProfileAdapter.fromJson(reader, customScalarAdapters)
        return DetailForContactIdQuery.Contact(
            __typename = typename!!,
            agentContactDetail = agentContactDetail
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DetailForContactIdQuery.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // Nothing here opens an object, so __typename and UserProfileAdapter's output both land in
        // whatever object the writer is currently in.
        UserProfileAdapter.toJson(writer, customScalarAdapters, value.agentContactDetail)
    }

    private val RESPONSE_NAMES: List<String> = listOf("__typename")
}
