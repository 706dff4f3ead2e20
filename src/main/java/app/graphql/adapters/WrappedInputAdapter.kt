/*
 * Writes UpdateContactMutation's single input variable for the request. fromJson always throws
 * IllegalStateException, so the adapter is write-only.
 */
package app.graphql.adapters

import app.graphql.input.ContactUpdateInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.obj
import com.aldevex.UpdateContactMutation
import com.apollographql.apollo3.api.json.JsonWriter

object WrappedInputAdapter: Adapter<UpdateContactMutation> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactMutation {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateContactMutation) {
        writer.name("input")
        // obj() makes ContactUpdateInputAdapter emit value.input inside its own nested JSON
        // object, keyed by the input name written just before.
        ContactUpdateInputAdapter.obj().toJson(writer, customScalarAdapters, value.input)
    }
}
