package app.graphql.adapters

import app.agent.UserProfileAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.MlsContactQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter

/**
 * Contact for the contact query, built from __typename plus the agent contact detail fragment.
 */
object ContactRefAdapter : Adapter<MlsContactQuery.Contact> {
    private val RESPONSE_NAMES = listOf("__typename")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MlsContactQuery.Contact {
        var typename: String? = null
        // Any index other than 0 ends the loop.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        reader.rewind()
        // Read after the loop, from the same reader, once __typename has been collected.
        val agentContactDetail = UserProfileAdapter.read(reader, customScalarAdapters)
        return MlsContactQuery.Contact(
                typename = typename!!,
                agentContactDetail = agentContactDetail)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MlsContactQuery.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.typename)
        UserProfileAdapter.write(writer, customScalarAdapters, value.agentContactDetail)
    }
}
