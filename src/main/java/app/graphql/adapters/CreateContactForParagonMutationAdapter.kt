/*
 * Serializes the variables of CreateContactForParagonMutation. The contact input object goes
 * through ContactInputAdapter, and the two string fields follow it. The adapter only writes.
 */
package app.graphql.adapters

import app.graphql.input.ContactInputAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.aldevex.CreateContactForParagonMutation

object CreateContactForParagonMutationAdapter :
    com.apollographql.apollo3.api.Adapter<CreateContactForParagonMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CreateContactForParagonMutation {
    // Reading these variables from JSON is not supported, so every call throws.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: CreateContactForParagonMutation
  ) {
    // The fields are written in a fixed order: input, then paragonUsername, then paragonPassword.
    // The enclosing braces come from the caller.
    writer.name("input")
    ContactInputAdapter.obj().toJson(writer,
        customScalarAdapters, value.input)
    writer.name("paragonUsername")
    // StringAdapter handles a non-null String, so both of these values must be present.
    StringAdapter.toJson(writer, customScalarAdapters, value.paragonUsername)
    writer.name("paragonPassword")
    StringAdapter.toJson(writer, customScalarAdapters, value.paragonPassword)
  }
}
