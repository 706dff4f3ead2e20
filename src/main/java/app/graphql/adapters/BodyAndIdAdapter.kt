/*
 * Converts the result object of the set-overlay-seen mutation, which holds two nullable strings,
 * body and id, between JSON and SetOverlaySeen. SetOverlaySeenMutationAdapter wraps it in a plain
 * obj() without buffering, which is enough because this adapter never rewinds.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.SetOverlaySeenMutation.SetOverlaySeen

object BodyAndIdAdapter : Adapter<SetOverlaySeen> {
  private val RESPONSE_NAMES: List<String> = listOf("body", "id")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SetOverlaySeen {
    var body: String? = null
    var id: String? = null
    // The two keys may arrive in either order. Each is matched by its index in RESPONSE_NAMES, and
    // a missing key leaves its variable null.
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> body = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        1 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    return SetOverlaySeen(
      body = body,
      id = id
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: SetOverlaySeen,
  ) {
    writer.name("body")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.body)
    writer.name("id")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
  }
}
