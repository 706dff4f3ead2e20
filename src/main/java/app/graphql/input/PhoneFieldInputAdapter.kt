/*
 * Turns one contact phone entry into the fields of a JSON object and never reads one back. Every
 * field is Optional and is written only when Optional.Present, so an entry with only refId present
 * writes just refId. The braces around the fields come from the obj() wrapper in the contact
 * adapters, not from this code.
 */
package app.graphql.input

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import input.ContactPhoneNumberInput

// Write-only adapter: only fields that are present get written.
internal object PhoneFieldInputAdapter : Adapter<ContactPhoneNumberInput> {
  /**
   * Always throws, so this adapter can only serialize.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactPhoneNumberInput =
      throw IllegalStateException("Input type used in output position")

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ContactPhoneNumberInput) {
    if (value.fieldName is Optional.Present) {
      writer.name("fieldName")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.fieldName)
    }
    if (value.phoneNumber is Optional.Present) {
      writer.name("phoneNumber")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.phoneNumber)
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
