/*
 * Decodes the SyncResult of UpdateContactForMatrixMutation in two passes. The first pass reads
 * __typename, then the reader rewinds so ContactSyncResultAdapter can read the fragment fields of
 * that same object. Writing emits __typename and then the fragment fields into one object. The
 * rewind needs a reader that can go back.
 */
package app.graphql.adapters

import app.agent.ContactSyncResultAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.UpdateContactForMatrixMutation

object SyncResultAdapter : com.apollographql.apollo3.api.Adapter<UpdateContactForMatrixMutation.SyncResult> {
  /**
   * __typename is the only field read directly; everything else comes from the fragment adapter.
   */
  val RESPONSE_NAMES: List<String> = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UpdateContactForMatrixMutation.SyncResult {
    var __typename: String? = null
    // This loop reads the object to its end, which is why the rewind below is needed before the
    // fragment pass.
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The fragment fields are read from the start of the same object
    reader.rewind()
    val contactSyncResult = ContactSyncResultAdapter.fromJson(reader, customScalarAdapters)

    // If __typename was absent, the !! throws a NullPointerException.
    return UpdateContactForMatrixMutation.SyncResult(
          __typename = __typename!!,
          contactSyncResult = contactSyncResult
          )

  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: UpdateContactForMatrixMutation.SyncResult
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // The fragment fields go into the same object after __typename, with no wrapping name.
    ContactSyncResultAdapter.toJson(writer, customScalarAdapters, value.contactSyncResult)
  }
}
