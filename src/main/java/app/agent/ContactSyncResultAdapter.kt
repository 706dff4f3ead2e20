/*
 * Reads and writes ContactSyncResult as two string fields, status and message, each through
 * NullableStringAdapter, inside an object that the caller opens and closes.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ContactSyncResultAdapter : Adapter<ContactSyncResult> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactSyncResult {
      var status: String? = null
      var message: String? = null

      while (true) {
        // Index 0 is "status" and 1 is "message", matching FIELD_NAMES. A missing field stays
        // null, and any other result ends the loop.
        when (reader.selectName(FIELD_NAMES)) {
          0 -> status = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> message = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return ContactSyncResult(
        status = status,
        message = message
      )
    }

    /**
     * Always writes both names, with JSON null when a field is null.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ContactSyncResult) {
      writer.name("status")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.status)
      writer.name("message")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.message)
    }

    private val FIELD_NAMES: List<String> = listOf("status", "message")
  }
