package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.AgentPossibleLinksQuery
import t2.f_2

/**
 * Agent result with an optional account and a nullable list of possibly-null linked agents.
 */
object AccountAgentsAdapter : Adapter<AgentPossibleLinksQuery.AgentPossibleLinksAgent> {
    /**
     * Indexes follow this order: 0 is account, 1 is possibleLinkedAgents, matching the when
     * branches.
     */
    private val RESPONSE_NAMES = listOf("account", "possibleLinkedAgents")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentPossibleLinksQuery.AgentPossibleLinksAgent {
        var account: AgentPossibleLinksQuery.AgentPossibleLinksAccount? = null
        var possibleLinkedAgents: List<AgentPossibleLinksQuery.PossibleLinkedAgent?>? = null
        while (true) {
            // The two names are handled in whichever order they arrive; any other index exits.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> account = Adapters.b(Adapters.d(AccountMergeRequestsAdapter)).fromJson(reader, customScalarAdapters)
                1 -> possibleLinkedAgents = Adapters.b(Adapters.a(Adapters.b(Adapters.c(AgentFragmentAdapter, true))))
                        .fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Either field stays null when absent, since neither is required.
        return AgentPossibleLinksQuery.AgentPossibleLinksAgent(
                account = account,
                possibleLinkedAgents = possibleLinkedAgents)
    }

    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters, value: AgentPossibleLinksQuery.AgentPossibleLinksAgent) {
        writer.m0("account")
        Adapters.b(Adapters.d(AccountMergeRequestsAdapter)).toJson(writer, customScalarAdapters, value.account)
        writer.m0("possibleLinkedAgents")
        // Same adapter chain as in fromJson, so written output reads back the same way.
        Adapters.b(Adapters.a(Adapters.b(Adapters.c(AgentFragmentAdapter, true))))
                .toJson(writer, customScalarAdapters, value.possibleLinkedAgents)
    }
}
