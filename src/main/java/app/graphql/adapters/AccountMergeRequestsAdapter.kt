/*
 * Maps an account's id and its list of merge requests between JSON and the Account model. Each
 * list element is handed to AccountMergeRequestAdapter. Both fields are nullable, and a key absent
 * from the response leaves its field null.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.AgentPossibleLinksQuery.Account
import com.aldevex.AgentPossibleLinksQuery.AccountMergeRequest

object AccountMergeRequestsAdapter : Adapter<Account> {
  private val RESPONSE_NAMES: List<String> = listOf("id", "accountMergeRequests")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      Account {
    var id: String? = null
    var accountMergeRequests: List<AccountMergeRequest?>? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // The wrappers apply from the inside out: each element is an object that may be null, and
        // the list itself may be null. For example, [null, {"status": ...}] yields a two-item list
        // whose first entry is null.
        1 -> accountMergeRequests =
            AccountMergeRequestAdapter.obj().nullable().list().nullable().fromJson(reader,
            customScalarAdapters)
        else -> break@loop
      }
    }
    return Account(
      id = id,
      accountMergeRequests = accountMergeRequests
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: Account,
  ) {
    writer.name("id")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("accountMergeRequests")
    // Uses the same wrapper chain as fromJson, so a list that was read in is written back in the
    // same shape.
    AccountMergeRequestAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters,
        value.accountMergeRequests)
  }
}
