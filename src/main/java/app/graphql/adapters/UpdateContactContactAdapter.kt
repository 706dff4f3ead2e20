/*
 * Maps the contact of the update-contact mutation: a __typename plus user-profile fragment fields
 * in the same JSON object. fromJson finds the type name on a first pass, rewinds, and builds the
 * profile with UserProfileAdapter. toJson writes both into one object that the caller has opened.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import app.agent.UserProfileAdapter
import com.aldevex.UpdateContactMutation
import com.apollographql.apollo3.api.json.JsonWriter

object UpdateContactContactAdapter : Adapter<UpdateContactMutation.Contact> {

    /**
     * selectName returns 0 for __typename, the only name matched on the first pass.
     */
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactMutation.Contact {
        // Stays null if no __typename is found, and the !! below then throws NullPointerException.
        var typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // The fragment fields are read from the start of the same object
        reader.rewind()
        // After the rewind, the fragment adapter reads the same object again from its start, so
        // fields already consumed for the typename remain available to it.
        val agentContactDetail = UserProfileAdapter.fromJson(reader, customScalarAdapters)

        // Built by position: the type name first, then the profile fragment.
        return UpdateContactMutation.Contact(
            typename!!,
            agentContactDetail
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateContactMutation.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // Fragment fields are written flat into the same object, after the typename, instead of
        // under their own name.
        UserProfileAdapter.toJson(writer, customScalarAdapters, value.agentContactDetail)
    }
}
