/*
 * Describes a GraphQL query that loads an agent's summary and one page of that agent's contacts,
 * for Apollo to send and parse. definition() supplies the query text, AgentInputAdapter writes the
 * agentId and cursor variables, and the adapter from AgentAdapter turns the JSON reply into the
 * nested Data, Agent, Contacts, PageInfo and ContactListItem classes. Each page holds at most 50
 * contacts, sorted by last name in ascending order.
 */
package com.aldevex

import app.graphql.adapters.AgentAdapter
import app.graphql.adapters.AgentInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.agent.AgentContact
import app.agent.ShortAgent
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

data class ContactsForAgentIdQuery(
  val agentId: String,
  val cursor: Optional<Any?>
) : Query<ContactsForAgentIdQuery.Data> {
  /**
   * The adapter must read the fields selected in definition(), including those from the ShortAgent
   * and AgentContact fragments.
   */
  override fun adapter(): Adapter<Data> = AgentAdapter.obj()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    AgentInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun id(): String = "5f4fba8509c2d6ed88e499ea57f23af80197f84cb2652d6e8396b75010c89a2b"

  override fun document(): String = definition()

  override fun name(): String = "ContactsForAgentId"

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

  data class Data(
    val agent: Agent?
  ) : Query.Data

  data class Agent(
    val __typename: String,
    val contacts: Contacts,
    val shortAgent: ShortAgent
  )

  data class Contacts(
    val pageInfo: PageInfo,
    val list: List<ContactListItem?>?
  )

  /**
   * endCursor comes from the pageInfo selection, and the query's pagination reads its after value
   * from $cursor. When hasNextPage is true, passing endCursor back as cursor requests the next
   * block of up to 50 contacts.
   */
  data class PageInfo(
    val hasNextPage: Boolean,
    val endCursor: Any?
  )

  data class ContactListItem(
    val __typename: String,
    val agentContact: AgentContact
  ) {
    // Printed under the name of the `list` field it comes from
    override fun toString(): String = "List(__typename=$__typename, agentContact=$agentContact)"
  }

  companion object {
    /**
     * In the query text, $cursor defaults to null, so a request that sends no cursor starts from
     * the first page. ${'$'} puts a literal dollar sign into the Kotlin string so that it is not
     * read as a template.
     */
    fun definition(): String =
      "query ContactsForAgentId(${'$'}agentId: ID!, ${'$'}cursor: Cursor = null ) { agent(id: ${'$'}agentId) { __typename ...ShortAgent contacts(pagination: { first: 50 after: ${'$'}cursor } , orderBy: { direction: ASC field: LAST_NAME } ) { pageInfo { hasNextPage endCursor } list { __typename ...AgentContact } } } }  fragment ShortAgent on Agent { firstName lastName username id }  fragment AgentContact on Contact { id firstName lastName hidden sources { sourceType } }"
  }
}
