/*
 * Converts the agent object of GetNotificationPreferencesQuery, whose single account field is
 * handed to NotificationPreferencesAdapter. Reading and writing both wrap that adapter as
 * obj().nullable(), so the wrapper handles the nested braces and a null account round-trips as
 * JSON null.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.GetNotificationPreferencesQuery

object GetNotificationPreferencesAgentAdapter :
    com.apollographql.apollo3.api.Adapter<GetNotificationPreferencesQuery.Agent> {
  /**
   * Index 0 from selectName stands for "account".
   */
  val RESPONSE_NAMES: List<String> = listOf("account")

  /**
   * obj() is used without true here, so the nested account object is not buffered before
   * NotificationPreferencesAdapter reads it.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetNotificationPreferencesQuery.Agent {
    // Starts null and is set only when "account" is selected. Duplicate keys keep the last value.
    var account: GetNotificationPreferencesQuery.Account? = null
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // nullable() lets a JSON null come back as a null account instead of a failure.
        0 -> account = NotificationPreferencesAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // A response without "account" gives a null account here, with no exception, unlike the !!
    // fields elsewhere.
    return GetNotificationPreferencesQuery.Agent(
      account = account
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: GetNotificationPreferencesQuery.Agent
  ) {
    writer.name("account")
    // A null account is written out as a JSON null, so the key is always present.
    NotificationPreferencesAdapter.obj().nullable()
        .toJson(writer, customScalarAdapters, value.account)
  }
}
