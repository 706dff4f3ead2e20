/*
 * Converts one account merge request between JSON and its query model. It reads the four fields in
 * any order and writes them back in a fixed order. AccountMergeRequestsAdapter uses it for each
 * element of its list, and it passes the nested agent object to AccountMergeRequestAgentAdapter.
 * Every field is nullable, so a key missing from the response leaves that property null.
 */
package app.graphql.adapters

import app.graphql.input.AccountMergeRequestStatusAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.AgentPossibleLinksQuery.AccountMergeRequest
import com.aldevex.AgentPossibleLinksQuery.Agent1
import com.aldevex.type.AccountMergeRequestStatus

object AccountMergeRequestAdapter : Adapter<AccountMergeRequest> {
  /**
   * The order of this list matters, because selectName returns an index into it and the when
   * branches in fromJson are keyed to those positions.
   */
  private val RESPONSE_NAMES: List<String> = listOf("status", "requestedAt", "confirmationLink",
      "agent")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AccountMergeRequest {
    var status: AccountMergeRequestStatus? = null
    var requestedAt: Any? = null
    var confirmationLink: String? = null
    var agent: Agent1? = null
    // Keeps reading keys until selectName reports no further known name; any result outside 0 to 3
    // ends the object.
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> status = AccountMergeRequestStatusAdapter.nullable().fromJson(reader,
            customScalarAdapters)
        1 -> requestedAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
        2 -> confirmationLink = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // obj(true) buffers the agent object so its adapter can read it more than once, and
        // nullable() turns a JSON null into a null property.
        3 -> agent = AccountMergeRequestAgentAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    return AccountMergeRequest(
      status = status,
      requestedAt = requestedAt,
      confirmationLink = confirmationLink,
      agent = agent
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: AccountMergeRequest,
  ) {
    // There is no beginObject here because the surrounding obj() wrapper opens and closes the
    // object, so this adapter is called through that wrapper.
    writer.name("status")
    AccountMergeRequestStatusAdapter.nullable().toJson(writer, customScalarAdapters, value.status)
    writer.name("requestedAt")
    NullableAnyAdapter.toJson(writer, customScalarAdapters, value.requestedAt)
    writer.name("confirmationLink")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.confirmationLink)
    writer.name("agent")
    AccountMergeRequestAgentAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.agent)
  }
}
