/*
 * Turns one contact email entry into the fields of a JSON object and never reads one back. All
 * four fields are Optional, and each is written only when Optional.Present, so an entry with every
 * field absent writes no fields at all. No braces are written here. When this adapter handles a
 * list entry, the obj() wrapper in the contact adapters supplies them.
 */
package app.graphql.input

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import input.ContactEmailAddressInput

// Write-only adapter: only fields that are present get written.
internal object EmailFieldInputAdapter : Adapter<ContactEmailAddressInput> {
  /**
   * Always throws, so this adapter can only serialize.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactEmailAddressInput =
      throw IllegalStateException("Input type used in output position")

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ContactEmailAddressInput) {
    if (value.emailAddress is Optional.Present) {
      writer.name("emailAddress")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.emailAddress)
    }
    if (value.fieldName is Optional.Present) {
      writer.name("fieldName")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.fieldName)
    }
    if (value.refId is Optional.Present) {
      writer.name("refId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.refId)
    }
    if (value.sourceType is Optional.Present) {
      writer.name("sourceType")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.sourceType)
    }
  }
}
