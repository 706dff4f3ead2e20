/*
 * Turns a contact-update input into the fields of a JSON object for a GraphQL request, and reading
 * one back always throws. Only sourceType is mandatory. Every other field, id included, goes out
 * only when it is Optional.Present, so a partial update can send just the fields being changed.
 * For example, firstName = Present(null) with every other Optional absent writes firstName: null
 * and sourceType, and nothing else. Email and phone lists reuse the same entry adapters as the
 * creation input.
 */
package app.graphql.input

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import input.UpdateContactInput

// Write-only adapter: optional fields are written only when present, sourceType always.
internal object ContactUpdateInputAdapter : Adapter<UpdateContactInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UpdateContactInput = throw IllegalStateException("Input type used in output position")

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UpdateContactInput,
  ) {
    // deleted and hidden are nullable booleans, so Present(null) sends a JSON null rather than
    // false.
    if (value.deleted is Optional.Present) {
      writer.name("deleted")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.deleted)
    }
    if (value.emailAddresses is Optional.Present) {
      writer.name("emailAddresses")
      // Same chain as in the creation input: an optional, nullable array whose entries may be
      // null, each written as an object by EmailFieldInputAdapter.
      EmailFieldInputAdapter.obj().nullable().list().nullable().present()
          .toJson(writer, customScalarAdapters, value.emailAddresses)
    }
    if (value.firstName is Optional.Present) {
      writer.name("firstName")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.firstName)
    }
    if (value.hidden is Optional.Present) {
      writer.name("hidden")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.hidden)
    }
    // id is Optional here, so nothing in this adapter requires an update payload to name its
    // contact.
    if (value.id is Optional.Present) {
      writer.name("id")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.id)
    }
    if (value.lastName is Optional.Present) {
      writer.name("lastName")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.lastName)
    }
    if (value.notes is Optional.Present) {
      writer.name("notes")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.notes)
    }
    if (value.phoneNumbers is Optional.Present) {
      writer.name("phoneNumbers")
      PhoneFieldInputAdapter.obj().nullable().list().nullable().present()
          .toJson(writer, customScalarAdapters, value.phoneNumbers)
    }
    if (value.photoUrl is Optional.Present) {
      writer.name("photoUrl")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.photoUrl)
    }
    // Written last and unconditionally, since sourceType has no Optional wrapper.
    writer.name("sourceType")
    StringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
  }
}
