/*
 * Converts ShortAgent to and from the fields of a JSON object, each a nullable string read or
 * written through NullableStringAdapter, with the surrounding braces left to the caller.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ShortAgentAdapter : Adapter<ShortAgent> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ShortAgent {
      var firstName: String? = null
      var lastName: String? = null
      var username: String? = null
      var id: String? = null

      while (true) {
        // The indices follow FIELD_NAMES, where id is last (index 3), unlike its first place in
        // AgentLinkInfoAdapter. Reordering either the list or the branches without the other would
        // put values in the wrong field.
        when (reader.selectName(FIELD_NAMES)) {
          0 -> firstName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> lastName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> username = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return ShortAgent(
        firstName = firstName,
        lastName = lastName,
        username = username,
        id = id
      )
    }

    /**
     * Writes the names in FIELD_NAMES order, null values included, so the output always has four
     * entries.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ShortAgent) {
      writer.name("firstName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.firstName)
      writer.name("lastName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.lastName)
      writer.name("username")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.username)
      writer.name("id")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
    }

    private val FIELD_NAMES: List<String> = listOf("firstName", "lastName", "username", "id")
  }
