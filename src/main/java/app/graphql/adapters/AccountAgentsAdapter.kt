/*
 * Converts an agent JSON object into AgentPossibleLinksQuery.Agent and back. The nested account
 * object goes to AccountMergeRequestsAdapter, and each linked agent goes to AgentFragmentAdapter.
 * fromJson accepts the fields in any order. toJson writes them in a fixed order into an object the
 * caller has already opened.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.AgentPossibleLinksQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable

object AccountAgentsAdapter : Adapter<AgentPossibleLinksQuery.Agent> {
    /**
     * The position in this list is what selectName returns, so 0 means account and 1 means
     * possibleLinkedAgents; reordering the list changes which branch handles each field.
     */
    private val RESPONSE_NAMES = listOf("account", "possibleLinkedAgents")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentPossibleLinksQuery.Agent {
        var account: AgentPossibleLinksQuery.Account? = null
        var possibleLinkedAgents: List<AgentPossibleLinksQuery.PossibleLinkedAgent?>? = null
        // The loop runs until selectName returns -1 at the end of the object, and names not in
        // RESPONSE_NAMES are skipped. A field the response omits leaves its variable null.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> account = AccountMergeRequestsAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                // Both the list and each element may be null. For example, [null, {...}] yields a
                // two-entry list whose first entry is null, and a JSON null yields a null list;
                // obj(true) buffers each element object.
                1 -> possibleLinkedAgents = AgentFragmentAdapter.obj(true).nullable().list().nullable()
                        .fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return AgentPossibleLinksQuery.Agent(
                account = account,
                possibleLinkedAgents = possibleLinkedAgents)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentPossibleLinksQuery.Agent) {
        writer.name("account")
        AccountMergeRequestsAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.account)
        writer.name("possibleLinkedAgents")
        // This uses the same adapter chain as fromJson, so nulls at both the list and the element
        // level survive a round trip.
        AgentFragmentAdapter.obj(true).nullable().list().nullable()
                .toJson(writer, customScalarAdapters, value.possibleLinkedAgents)
    }
}
