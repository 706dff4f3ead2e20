/*
 * Turns a contact-creation input into the fields of a JSON object for a GraphQL request and never
 * reads one back. toJson writes only names and values, so the caller must already have begun the
 * enclosing object. Each Optional field is written only when it is Optional.Present. An absent
 * field is left out entirely, while Present(null) writes an explicit null. Email and phone entries
 * are passed on to EmailFieldInputAdapter and PhoneFieldInputAdapter.
 */
package app.graphql.input

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import input.CreateContactInput

// Write-only adapter: optional fields are written only when present, refId and sourceType always.
internal object ContactInputAdapter : Adapter<CreateContactInput> {
  /**
   * Always throws, so reading this type from a response fails at once.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactInput =
      throw IllegalStateException("Input type used in output position")

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: CreateContactInput) {
    if (value.agentId is Optional.Present) {
      writer.name("agentId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.agentId)
    }
    if (value.emailAddresses is Optional.Present) {
      writer.name("emailAddresses")
      // Read right to left: present() unwraps the Optional, nullable() allows a null list, list()
      // writes an array, the inner nullable() allows null entries, and obj() puts braces around
      // each entry's fields.
      EmailFieldInputAdapter.obj().nullable().list().nullable().present().toJson(writer, customScalarAdapters, value.emailAddresses)
    }
    if (value.firstName is Optional.Present) {
      writer.name("firstName")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.firstName)
    }
    if (value.lastName is Optional.Present) {
      writer.name("lastName")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.lastName)
    }
    if (value.notes is Optional.Present) {
      writer.name("notes")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.notes)
    }
    if (value.phoneNumbers is Optional.Present) {
      writer.name("phoneNumbers")
      PhoneFieldInputAdapter.obj().nullable().list().nullable().present().toJson(writer, customScalarAdapters, value.phoneNumbers)
    }
    if (value.photoUrl is Optional.Present) {
      writer.name("photoUrl")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.photoUrl)
    }
    // refId and sourceType are plain strings with no Optional wrapper, so they appear in every
    // payload.
    writer.name("refId")
    StringAdapter.toJson(writer, customScalarAdapters, value.refId)
    writer.name("sourceType")
    StringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
  }
}
