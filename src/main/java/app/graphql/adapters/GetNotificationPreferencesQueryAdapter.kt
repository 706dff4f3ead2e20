/*
 * Converts the response of GetNotificationPreferencesQuery into its Data object and back. It
 * handles only the top-level "agent" field and passes that object, which may be null, to
 * GetNotificationPreferencesAgentAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.GetNotificationPreferencesQuery

object GetNotificationPreferencesQueryAdapter :
    com.apollographql.apollo3.api.Adapter<GetNotificationPreferencesQuery.Data> {
  /**
   * "agent" is index 0 for selectName.
   */
  val RESPONSE_NAMES: List<String> = listOf("agent")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetNotificationPreferencesQuery.Data {
    var agent: GetNotificationPreferencesQuery.Agent? = null
    // The loop reads until selectName gives anything other than 0. A later duplicate key replaces
    // the earlier value, and an absent key leaves agent null.
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> agent =
            GetNotificationPreferencesAgentAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return GetNotificationPreferencesQuery.Data(
      agent = agent
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: GetNotificationPreferencesQuery.Data
  ) {
    // This writes just the name and value; the surrounding object braces are left to the caller.
    writer.name("agent")
    GetNotificationPreferencesAgentAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.agent)
  }
}
