/*
 * Defines a GraphQL query that fetches an agent's contacts, filtered by source type and an
 * optional refId, while asking the server to sync them with Matrix using the supplied username and
 * password. Apollo sends either document() or id(), writes the variables through
 * serializeVariables, and decodes the reply with adapter() into the nested Data, Agent, Contacts
 * and List classes.
 */
package com.aldevex

import app.graphql.adapters.ContactFromLeadForMatrixAgentIdQueryAdapter
import app.graphql.adapters.MatrixContactFromLeadVariablesAdapter
import app.agent.AgentContact
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import java.io.IOException
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

/**
 * agentId and sourceType are required by the document, while refId and both Matrix credentials are
 * declared nullable there. Optional lets each of those three be absent as well as null.
 */
data class ContactFromLeadForMatrixAgentIdQuery(
  val agentId: String,
  val sourceType: String,
  val refId: Optional<String?>,
  val matrixUsername: Optional<String?>,
  val matrixPassword: Optional<String?>
) : Query<ContactFromLeadForMatrixAgentIdQuery.Data> {
  companion object {
    /**
     * Pagination is fixed at first: 75, so one call returns at most 75 contacts. Each list entry
     * selects __typename before spreading the AgentContact fragment.
     */
    val document: String
      get() = "query ContactFromLeadForMatrixAgentId(\$agentId: ID!, \$sourceType: String!, \$refId: String, \$matrixUsername: String, \$matrixPassword: String) { agent(id: \$agentId) { contacts(sync: { matrix: { username: \$matrixUsername password: \$matrixPassword }  } , sourceType: \$sourceType, refId: \$refId, pagination: { first: 75 } ) { list { __typename ...AgentContact } } } }  fragment AgentContact on Contact { id firstName lastName hidden sources { sourceType } }"
  }

  override fun document(): String = Companion.document

  /**
   * When persisted queries are used, Apollo can send this fixed id in place of the document, so it
   * has to stay in step with the document text.
   */
  override fun id(): String = "118ca2ea5f97082bf936d9a5a3d08a9d86c579df9d77034aefbdd9b327b645f0"

  override fun name(): String = "ContactFromLeadForMatrixAgentId"

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

  @Throws(IOException::class)
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Variable writing is handed to the adapter together with this whole instance. A new
    // constructor field reaches the request only if that adapter also writes it.
    MatrixContactFromLeadVariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * agent is nullable while Agent.contacts is not. Callers still have to null-check both
   * Contacts.list and each entry in it.
   */
  data class Data(
    val agent: Agent?
  ) : Query.Data

  data class Agent(
    val contacts: Contacts
  )

  data class Contacts(
    val list: kotlin.collections.List<List?>?
  )

  // Named after the GraphQL "list" field; shadows kotlin.collections.List inside this class
  data class List(
    val __typename: String,
    val agentContact: AgentContact
  )

  /**
   * obj() wraps the generated response adapter so that it reads Data from a JSON object.
   */
  override fun adapter(): Adapter<Data> = ContactFromLeadForMatrixAgentIdQueryAdapter.obj()
}
