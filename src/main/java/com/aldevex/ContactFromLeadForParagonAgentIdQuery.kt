/*
 * Describes a GraphQL query that fetches an agent's contacts for a source type and an optional
 * reference id, and passes optional sync credentials into the contacts field. Apollo calls id,
 * document and name to identify the operation, serializeVariables to write the five constructor
 * values as JSON variables, and adapter to parse the reply into Data. Results nest as Data, Agent,
 * Contacts and ContactListItem entries around the shared AgentContact fragment.
 */
package com.aldevex

import app.graphql.adapters.ParagonContactFromLeadDataAdapter
import app.graphql.adapters.ParagonContactFromLeadVariablesAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.agent.AgentContact
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

/**
 * The three Optional values let a caller omit a variable with Optional.Absent, which is a
 * different value from Optional.Present(null), so equality and hashing below keep the two cases
 * apart.
 */
class ContactFromLeadForParagonAgentIdQuery(
  val agentId: String,
  val sourceType: String,
  val refId: Optional<String?>,
  val paragonUsername: Optional<String?>,
  val paragonPassword: Optional<String?>,
) : Query<ContactFromLeadForParagonAgentIdQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

  /**
   * Writing is left wholly to the variables adapter, which receives this whole query object rather
   * than single values.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    ParagonContactFromLeadVariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = ParagonContactFromLeadDataAdapter.obj()

  /**
   * Identity is checked first; otherwise all five properties must match, so two queries for the
   * same agent with different credentials are unequal.
   */
  override fun equals(other: Any?): Boolean = (this === (other as? Any)) || ((other is
      ContactFromLeadForParagonAgentIdQuery) && this.agentId == other.agentId && this.sourceType ==
      other.sourceType && this.refId == other.refId && this.paragonUsername ==
      other.paragonUsername && this.paragonPassword == other.paragonPassword) ||
      false

  /**
   * Folds the five property hashes in declaration order with multiplier 31; for hashes 2 and 5 the
   * first step gives 31 * 2 + 5 = 67.
   */
  override fun hashCode(): Int {
    var result = this.agentId.hashCode()
    result = 31 * result + this.sourceType.hashCode()
    result = 31 * result + this.refId.hashCode()
    result = 31 * result + this.paragonUsername.hashCode()
    result = 31 * result + this.paragonPassword.hashCode()
    return result
  }

  override fun toString(): String =
      "ContactFromLeadForParagonAgentIdQuery(agentId=$agentId, sourceType=$sourceType, refId=$refId, paragonUsername=$paragonUsername, paragonPassword=$paragonPassword)"

  /**
   * agent, the contacts list and each list entry are all nullable, so callers must check every
   * level before reading a contact.
   */
  data class Data(
    val agent: Agent?,
  ) : Query.Data

  data class Agent(
    val contacts: Contacts,
  )

  data class Contacts(
    val list: List<ContactListItem?>?,
  )

  data class ContactListItem(
    val __typename: String,
    val agentContact: AgentContact,
  ) {
    override fun equals(other: Any?): Boolean = (this === (other as? Any)) || ((other is
        ContactListItem) && this.__typename == other.__typename && this.agentContact ==
        other.agentContact) ||
        false

    override fun hashCode(): Int {
      var result = this.__typename.hashCode()
      result = 31 * result + this.agentContact.hashCode()
      return result
    }

    override fun toString(): String = "List(__typename=$__typename, agentContact=$agentContact)"
  }

  companion object {
    const val OPERATION_ID: String =
        "134ffb840e7102d4eccb2d219dc166d0a7f39fe11cde3e87ab85a6f8af6cd4e4"

    /**
     * Rebuilt on every read; each ${'$'} yields a literal dollar sign for a GraphQL variable, and
     * the contacts field asks for the first 75 entries.
     */
    val OPERATION_DOCUMENT: String
      get() = "query ContactFromLeadForParagonAgentId(${'$'}agentId: ID!, ${'$'}sourceType: String!, ${'$'}refId: String, ${'$'}paragonUsername: String, ${'$'}paragonPassword: String) { agent(id: ${'$'}agentId) { contacts(sync: { paragon: { username: ${'$'}paragonUsername password: ${'$'}paragonPassword }  } , sourceType: ${'$'}sourceType, refId: ${'$'}refId, pagination: { first: 75 } ) { list { __typename ...AgentContact } } } }  fragment AgentContact on Contact { id firstName lastName hidden sources { sourceType } }"

    const val OPERATION_NAME: String = "ContactFromLeadForParagonAgentId"
  }
}
