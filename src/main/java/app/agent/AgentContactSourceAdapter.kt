/*
 * Serialises AgentContact.Source through Apollo's streaming JsonReader and JsonWriter. The adapter
 * holds no state, so its single object instance serves every call.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Maps the nested source object to and from JSON; any field other than sourceType is never read,
 * and the only key written is sourceType.
 */
object AgentContactSourceAdapter : Adapter<AgentContact.Source> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentContact.Source {
      var sourceType: String? = null

      // selectName returns the position of a key in FIELD_NAMES, so the loop ends at the first key
      // not listed or at the end of the object.
      while (true) {
        when (reader.selectName(FIELD_NAMES)) {
          // NullableStringAdapter accepts a JSON null as well as a string. A repeated key
          // overwrites the earlier value, so the last one wins.
          0 -> sourceType = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // If the key is absent or null, sourceType stays null.
      return AgentContact.Source(
        sourceType = sourceType
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: AgentContact.Source) {
      writer.name("sourceType")
      // A null sourceType is written as JSON null, not left out.
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
    }

    /**
     * The order matters: selectName answers with an index into this list, and the when branches
     * match on that index.
     */
    private val FIELD_NAMES: List<String> = listOf("sourceType")
  }
