/*
 * Reads and writes the single officeName field of AgentLinkInfo.Office. AgentLinkInfoAdapter
 * reaches it through obj().nullable(), which supplies the object braces and lets the whole office
 * be JSON null.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object OfficeAdapter : Adapter<AgentLinkInfo.Office> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentLinkInfo.Office {
      var officeName: String? = null

      while (true) {
        // Only index 0, "officeName", is stored. Any other result ends the loop, leaving
        // officeName null if it never appeared.
        when (reader.selectName(FIELD_NAMES)) {
          0 -> officeName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AgentLinkInfo.Office(
        officeName = officeName
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: AgentLinkInfo.Office) {
      writer.name("officeName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.officeName)
    }

    private val FIELD_NAMES: List<String> = listOf("officeName")
  }
