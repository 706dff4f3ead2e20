/*
 * Reads and writes the top-level data of the set-overlay-seen mutation, a single nullable
 * setOverlaySeen object that BodyAndIdAdapter converts.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.SetOverlaySeenMutation.Data
import com.aldevex.SetOverlaySeenMutation.SetOverlaySeen

object SetOverlaySeenMutationAdapter : Adapter<Data> {
  private val RESPONSE_NAMES: List<String> = listOf("setOverlaySeen")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Data {
    var setOverlaySeen: SetOverlaySeen? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // No buffering is requested because BodyAndIdAdapter reads its object in a single pass. A
        // null or absent value gives a null property.
        0 -> setOverlaySeen = BodyAndIdAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    return Data(
      setOverlaySeen = setOverlaySeen
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: Data,
  ) {
    writer.name("setOverlaySeen")
    BodyAndIdAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.setOverlaySeen)
  }
}
