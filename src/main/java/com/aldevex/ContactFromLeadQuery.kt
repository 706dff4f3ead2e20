/*
 * Describes a GraphQL query that fetches the first 75 contacts of an agent, filtered by source
 * type and an optional reference id, with no sync credentials. Apollo reads id, document and name
 * to identify the operation, serializeVariables to write agentId, sourceType and refId, and
 * adapter to turn the reply into Data, which nests Agent, Contacts and ContactListItem entries
 * around the AgentContact fragment.
 */
package com.aldevex

import app.graphql.adapters.ContactFromLeadDataAdapter
import app.graphql.adapters.ContactFromLeadVariablesAdapter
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
 * refId is Optional, so leaving it Absent and setting Present(null) give queries that compare
 * unequal.
 */
class ContactFromLeadQuery(
  val agentId: String,
  val sourceType: String,
  val refId: Optional<String?>,
) : Query<ContactFromLeadQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    ContactFromLeadVariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the data adapter so it reads the reply's data object into Data.
   */
  override fun adapter(): Adapter<Data> = ContactFromLeadDataAdapter.obj()

  override fun equals(other: Any?): Boolean = (this === (other as? Any)) || ((other is
      ContactFromLeadQuery) && this.agentId == other.agentId && this.sourceType ==
      other.sourceType && this.refId == other.refId) ||
      false

  /**
   * Combines the agentId, sourceType and refId hashes with multiplier 31, matching equals, which
   * compares the same three properties.
   */
  override fun hashCode(): Int {
    var result = this.agentId.hashCode()
    result = 31 * result + this.sourceType.hashCode()
    result = 31 * result + this.refId.hashCode()
    return result
  }

  override fun toString(): String =
      "ContactFromLeadQuery(agentId=$agentId, sourceType=$sourceType, refId=$refId)"

  data class Data(
    val agent: Agent?,
  ) : Query.Data

  data class Agent(
    val contacts: Contacts,
  )

  data class Contacts(
    val list: List<ContactListItem?>?,
  )

  /**
   * Each entry keeps the __typename from the reply next to the AgentContact fragment data, and
   * both take part in equality.
   */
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
        "c37479a000502c85861eea7e935520fe57b03d912e12f38db8f3c75eaf68eedc"

    /**
     * Same selection as the Paragon variant but without the sync argument on contacts; the ${'$'}
     * escapes produce literal GraphQL variable markers.
     */
    val OPERATION_DOCUMENT: String
      get() = "query ContactFromLead(${'$'}agentId: ID!, ${'$'}sourceType: String!, ${'$'}refId: String) { agent(id: ${'$'}agentId) { contacts(sourceType: ${'$'}sourceType, refId: ${'$'}refId, pagination: { first: 75 } ) { list { __typename ...AgentContact } } } }  fragment AgentContact on Contact { id firstName lastName hidden sources { sourceType } }"

    const val OPERATION_NAME: String = "ContactFromLead"
  }
}
