/*
 * Writes the variables of UpdateContactForParagonMutation, which are the contact update input
 * object plus the paragonUsername and paragonPassword strings. Reading them back is refused.
 */
package app.graphql.adapters

import app.graphql.input.ContactUpdateInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.aldevex.UpdateContactForParagonMutation

/**
 * Variables adapter for UpdateContactForParagonMutation which writes the input together with
 * paragonUsername and paragonPassword
 *
 */
internal object ParagonCredentialsInputAdapter : Adapter<UpdateContactForParagonMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactForParagonMutation {
    // Any call throws IllegalStateException, since these variables have no read path.
    error("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: UpdateContactForParagonMutation) {
    writer.name("input")
    // Only `.obj()` wraps ContactUpdateInputAdapter, so input is framed as a JSON object with no
    // null handling.
    ContactUpdateInputAdapter
        .obj()
        .toJson(writer, customScalarAdapters, value.input)
    writer.name("paragonUsername")
    // StringAdapter takes a non-null String, so both credentials are always written as JSON
    // strings.
    StringAdapter.toJson(writer, customScalarAdapters, value.paragonUsername)
    writer.name("paragonPassword")
    StringAdapter.toJson(writer, customScalarAdapters, value.paragonPassword)
  }
}
