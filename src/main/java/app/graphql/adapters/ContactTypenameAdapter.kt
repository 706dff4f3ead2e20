/*
 * Handles the contact object inside the update-contact mutation result. Reading takes __typename,
 * rewinds to the start of the object and lets UserProfileAdapter build agentContactDetail from the
 * same keys. Writing puts both parts back into one flat object.
 */
package app.graphql.adapters

import app.agent.UserProfileAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.UpdateContactForParagonMutation

object ContactTypenameAdapter : Adapter<UpdateContactForParagonMutation.Contact> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactForParagonMutation.Contact {
        var typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // rewind so the fragment adapter reads the same object
        reader.rewind()
        // The rewind above must come first. Without it, UserProfileAdapter would start after the
        // keys the loop already consumed and would miss its fields.
        val agentContactDetail = UserProfileAdapter.fromJson(reader, customScalarAdapters)
        // If __typename is missing, the !! throws NullPointerException, so a response without it
        // fails here.
        return UpdateContactForParagonMutation.Contact(
        __typename = typename!!,
        agentContactDetail = agentContactDetail
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateContactForParagonMutation.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // The caller opens and closes the object. This method writes __typename and then the
        // fragment's own keys inside it.
        UserProfileAdapter.toJson(writer, customScalarAdapters, value.agentContactDetail)
    }
}
