/*
 * Maps a contact from the contact-detail query, which is a __typename plus user-profile fields
 * sharing one JSON object. fromJson scans for the type name, rewinds, and lets UserProfileAdapter
 * read the profile. toJson mirrors that, with both parts written into one object.
 */
package app.graphql.adapters

import app.agent.UserProfileAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.DetailForParagonContactIdQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter

/**
 * Contact of DetailForParagonContactIdQuery. It has the same layout as ContactDataAdapter:
 * __typename first, then the UserProfileAdapter fields.
 */
object ParagonContactDetailContactAdapter : Adapter<DetailForParagonContactIdQuery.Contact> {
    /**
     * With a single name, selectName gives 0 for __typename, and the when leaves on any other
     * result.
     */
    private val RESPONSE_NAMES = listOf("__typename")

    /**
     * The caller must give a buffered reader, because the object is walked twice.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DetailForParagonContactIdQuery.Contact {
        // Null until the first pass meets __typename.
        var typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // the fragment fields are read from the same object
        reader.rewind()
        // This must come after reader.rewind(), or the fragment fields would already be consumed.
        val agentContactDetail = UserProfileAdapter.fromJson(reader, customScalarAdapters)
        // A missing __typename makes the !! below throw a NullPointerException.
        return DetailForParagonContactIdQuery.Contact(
            __typename = typename!!,
            agentContactDetail
        )
    }

    /**
     * Neither part opens or closes a JSON object here, so the caller, such as an obj() wrapper,
     * must have begun one before this runs.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DetailForParagonContactIdQuery.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // Fragment fields go into the current object, not under a separate key.
        UserProfileAdapter.toJson(writer, customScalarAdapters, value.agentContactDetail)
    }
}
