/*
 * Write-only serializer for the contact-from-lead query's variables, visible only inside this
 * module because it is internal. toJson emits the two required strings first, then the three
 * Optional strings in a fixed order. The enclosing JSON object is opened and closed by the caller.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.aldevex.ContactFromLeadForParagonAgentIdQuery

/**
 * Variables adapter for ContactFromLeadForParagonAgentIdQuery which always writes agentId and
 * sourceType, and writes refId, paragonUsername and paragonPassword only when present
 *
 */
internal object ParagonContactFromLeadVariablesAdapter : Adapter<ContactFromLeadForParagonAgentIdQuery> {
  /**
   * These variables are never read, so this always throws.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadForParagonAgentIdQuery {
    error("Input type used in output position")
  }

  /**
   * Example: refId Absent, paragonUsername Present("u1") and paragonPassword Present(null) produce
   * agentId, sourceType, paragonUsername with "u1" and paragonPassword with null, and no refId key
   * at all.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ContactFromLeadForParagonAgentIdQuery) {
    writer.name("agentId")
    StringAdapter.toJson(writer, customScalarAdapters, value.agentId)
    writer.name("sourceType")
    StringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
    // When refId is Optional.Absent, the key is left out entirely. When it is Present(null), an
    // explicit null is written.
    if (value.refId is Optional.Present) {
      writer.name("refId")
      // The cast gives present() the Optional.Present<String?> type it adapts; the is-check just
      // above is what makes it hold.
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, (value.refId as Optional.Present<String?>))
    }
    // The same rule applies here: only a present value, even a null one, writes the key.
    if (value.paragonUsername is Optional.Present) {
      writer.name("paragonUsername")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, (value.paragonUsername as Optional.Present<String?>))
    }
    if (value.paragonPassword is Optional.Present) {
      writer.name("paragonPassword")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, (value.paragonPassword as Optional.Present<String?>))
    }
  }
}
