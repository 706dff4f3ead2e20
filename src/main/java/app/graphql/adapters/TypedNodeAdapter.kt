/*
 * Parses a sync result by first reading its __typename, then rewinding so ContactSyncResultAdapter
 * can read its fragment fields from the same object. Like ContactsConnectionAdapter, it relies on
 * a reader that can rewind, so callers wrap it in obj(true).
 */
package app.graphql.adapters

import app.agent.ContactSyncResultAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.CreateContactForIresMutation.SyncResult

object TypedNodeAdapter : Adapter<SyncResult> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SyncResult {
    var typename: String? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // Only __typename is picked up in this pass. The fragment's keys are not in
        // RESPONSE_NAMES, so they are skipped and left for the second pass.
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    // The fragment fields are read again from the start of the same object
    reader.rewind()
    val contactSyncResult = ContactSyncResultAdapter.fromJson(reader, customScalarAdapters)
    // The !! throws a NullPointerException when the object carried no __typename key.
    return SyncResult(
      __typename = typename!!,
      contactSyncResult = contactSyncResult
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: SyncResult,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // The fragment's fields go into the same JSON object right after __typename, without a nested
    // name.
    ContactSyncResultAdapter.toJson(writer, customScalarAdapters, value.contactSyncResult)
  }
}
