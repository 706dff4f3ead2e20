/*
 * Converts DetailForMatrixContactIdQuery.Contact between JSON and its class: a __typename plus
 * fragment fields that UserProfileAdapter reads after a rewind and writes into the same object.
 * Because of the rewind, the reader given to fromJson must be able to return to the start of the
 * current object.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.DetailForMatrixContactIdQuery
import app.agent.UserProfileAdapter

object ContactSummaryAdapter : Adapter<DetailForMatrixContactIdQuery.Contact> {
    private val FIELD_NAMES: kotlin.collections.List<String> = listOf("__typename")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DetailForMatrixContactIdQuery.Contact {
        var typename: String? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Read the same object again for the fragment fields
        reader.rewind()
        val agentContactDetail =
                UserProfileAdapter.fromJson(reader, customScalarAdapters)
        // typename!! throws when __typename is absent, so every Contact built here carries a type
        // name.
        return DetailForMatrixContactIdQuery.Contact(
                __typename = typename!!,
                agentContactDetail = agentContactDetail
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DetailForMatrixContactIdQuery.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // Fragment fields follow __typename inside the same object, since UserProfileAdapter is
        // called without obj().
        UserProfileAdapter.toJson(writer, customScalarAdapters, value.agentContactDetail)
    }
}
