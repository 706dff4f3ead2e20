/*
 * Describes a GraphQL query that loads an agent's summary and one page of up to 50 contacts sorted
 * by last name. It also passes an IRES username and password in the sync argument of the contacts
 * field. definition() supplies the text, IresContactsVariablesAdapter writes the four variables,
 * and IresContactsDataAdapter parses the reply into the nested Data classes. The result shape is
 * the same as the agent-contacts query without credentials.
 */
package com.aldevex

import app.graphql.adapters.IresContactsDataAdapter
import app.graphql.adapters.IresContactsVariablesAdapter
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

/**
 * Both credentials are Optional, which matches the nullable String variables declared in
 * definition(). IresContactsVariablesAdapter decides whether an Absent value is written at all.
 */
data class ContactsForIresAgentIdQuery(
  val agentId: String,
  val cursor: Optional<Any?>,
  val iresUsername: Optional<String?>,
  val iresPassword: Optional<String?>
) : Query<ContactsForIresAgentIdQuery.Data> {
  override fun adapter(): Adapter<Data> = IresContactsDataAdapter.obj()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // IresContactsVariablesAdapter writes these variables, including the IRES username and password, so it
    // must track any new field.
    IresContactsVariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun id(): String = "33b2a70a4021e970623949b178813e16ba246d93c4cb13af40b7d1b719185d4b"

  override fun document(): String = definition()

  override fun name(): String = "ContactsForIresAgentId"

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
   * When hasNextPage is true, endCursor can be sent back as cursor to fetch the following page of
   * up to 50 contacts.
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
     * This text differs from ContactsForAgentIdQuery's only in the two String variables and the
     * sync argument. The fragments, pagination and ordering are the same, so a change to those
     * shared selections has to be made in both places.
     */
    fun definition(): String =
      "query ContactsForIresAgentId(${'$'}agentId: ID!, ${'$'}cursor: Cursor = null , ${'$'}iresUsername: String, ${'$'}iresPassword: String) { agent(id: ${'$'}agentId) { __typename ...ShortAgent contacts(sync: { ires: { username: ${'$'}iresUsername password: ${'$'}iresPassword }  } , pagination: { first: 50 after: ${'$'}cursor } , orderBy: { direction: ASC field: LAST_NAME } ) { pageInfo { hasNextPage endCursor } list { __typename ...AgentContact } } } }  fragment ShortAgent on Agent { firstName lastName username id }  fragment AgentContact on Contact { id firstName lastName hidden sources { sourceType } }"
  }
}
