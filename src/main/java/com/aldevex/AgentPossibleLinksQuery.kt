/*
 * Describes a GraphQL query with no variables that fetches the current user's agent, with its
 * account merge requests and its possibly linked agents. Apollo sends document(), calls
 * serializeVariables(), which writes nothing, and passes the JSON reply to AgentDataAdapter
 * through adapter(), which builds the nested Data classes.
 */
package com.aldevex

import app.graphql.adapters.AgentDataAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Query
import com.aldevex.type.AccountMergeRequestStatus
import app.agent.AgentLinkInfo
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

class AgentPossibleLinksQuery : Query<AgentPossibleLinksQuery.Data> {
    override fun id(): String = "00f8a427a3a6247cc2712cf247c3a067dcd744f3c4a61c6c7fe2c5ce540c9b9f"

    override fun document(): String = OPERATION_DOCUMENT

    override fun name(): String = "AgentPossibleLinks"

    // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
    override fun rootField(): CompiledField =
        CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    }

    override fun adapter(): Adapter<Data> = AgentDataAdapter.obj()

    /**
     * Instances hold no state, so any two instances of this exact class are equal, and null or any
     * other class is unequal. hashCode() returns the class hash so that it agrees with this.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        return other::class == this::class
    }

    override fun hashCode(): Int {
        return this::class.hashCode()
    }

    data class Data(
        val agent: Agent?,
    ) : Query.Data

    data class Agent(
        val account: Account?,
        val possibleLinkedAgents: List<PossibleLinkedAgent?>?,
    )

    data class Account(
        val id: String?,
        val accountMergeRequests: List<AccountMergeRequest?>?,
    )

    /**
     * Every field here is nullable. requestedAt is typed Any?, so its runtime type depends on how
     * the adapter decodes that scalar.
     */
    data class AccountMergeRequest(
        val status: AccountMergeRequestStatus?,
        val requestedAt: Any?,
        val confirmationLink: String?,
        val agent: Agent1?,
    )

    /**
     * Agent1 and PossibleLinkedAgent have the same shape because both select __typename plus the
     * AgentLinkInfo fragment. The fragment's fields arrive as one non-null AgentLinkInfo.
     */
    data class Agent1(
        val __typename: String,
        val agentLinkInfo: AgentLinkInfo,
    )

    data class PossibleLinkedAgent(
        val __typename: String,
        val agentLinkInfo: AgentLinkInfo,
    )

    companion object {
        /**
         * This is a getter, so the string is built again on each read. The agent id "me", the two
         * merge-request statuses and the fragment are fixed in the text.
         */
        val OPERATION_DOCUMENT: String
            get() = "query AgentPossibleLinks { agent(id: \"me\") { account { id accountMergeRequests(statuses: [OPEN,REQUESTER_SNOOZED_EXPIRED]) { status requestedAt confirmationLink agent { __typename ...AgentLinkInfo } } } possibleLinkedAgents { __typename ...AgentLinkInfo } } }  fragment AgentLinkInfo on Agent { id firstName lastName office { officeName } photoUrl }"
    }
}
