/*
 * Defines an Apollo GraphQL query that loads an agent by id together with a first-50 page of its
 * contacts, ordered by last name ascending, and passes Paragon credentials under the sync
 * argument. Variables go out through AgentQueryInputAdapter, and the reply comes back through
 * ParagonQueryDataAdapter into ParagonQueryData and its nested agent, contacts, page info and edge
 * classes. The caller pages forward by building a new query with the previous reply's endCursor
 * for as long as hasNextPage is true.
 */
package com.aldevex

import app.graphql.adapters.AgentQueryInputAdapter
import app.graphql.adapters.ParagonQueryDataAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.obj
import app.agent.AgentContact
import app.agent.ShortAgent
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

/**
 * The agent id is required and non-null. The cursor and both credentials are Optional, so each one
 * can be left out of the request or sent explicitly. All four take part in equals and hashCode.
 */
class ContactsForParagonAgentIdQuery(
    val agentId: String,
    val cursor: Optional<Any?>,
    val paragonUsername: Optional<String?>,
    val paragonPassword: Optional<String?>,
) : Query<ContactsForParagonAgentIdQuery.ParagonQueryData> {
  /**
   * Fixed for the class and identical across instances whatever the variables are. Apollo can use
   * it to name the operation instead of sending the document text.
   */
  override fun id(): String = "e288eeadbe42fc2b40a1393812b12e885f99c1b5e58dd2c9d60f734c77c79d64"

  /**
   * Reads the text from the companion, where it is kept once for every instance.
   */
  override fun document(): String = Companion.document()

  /**
   * Has to stay the same as the operation name in the document text, "ContactsForParagonAgentId".
   */
  override fun name(): String = "ContactsForParagonAgentId"

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Hands this query to the adapter, which pulls out the variables and writes them into the
    // request JSON.
    AgentQueryInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * The returned adapter turns the reply's data object into a ParagonQueryData. The obj() wrapper
   * makes it read a JSON object.
   */
  override fun adapter(): Adapter<ParagonQueryData> = ParagonQueryDataAdapter.obj()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ContactsForParagonAgentIdQuery) return false

    if (agentId != other.agentId) return false
    if (cursor != other.cursor) return false
    if (paragonUsername != other.paragonUsername) return false
    if (paragonPassword != other.paragonPassword) return false

    return true
  }

  /**
   * Combines the field hashes in the same order that equals compares them, so queries that are
   * equal always hash alike.
   */
  override fun hashCode(): Int {
    var result = agentId.hashCode()
    result = 31 * result + cursor.hashCode()
    result = 31 * result + paragonUsername.hashCode()
    result = 31 * result + paragonPassword.hashCode()
    return result
  }

  override fun toString(): String {
    return "ContactsForParagonAgentIdQuery(agentId=$agentId, cursor=$cursor, paragonUsername=$paragonUsername, paragonPassword=$paragonPassword)"
  }

  companion object {
    /**
     * Unlike the Matrix variant, the username and password here are declared with null defaults,
     * and the cursor defaults to null as well. The credentials sit under sync.paragon. The page
     * size of 50 and the ascending LAST_NAME ordering are written into the text and cannot be
     * changed through variables.
     */
    fun document(): String = "query ContactsForParagonAgentId(\$agentId: ID!, \$cursor: Cursor = null , \$paragonUsername: String = null , \$paragonPassword: String = null ) { agent(id: \$agentId) { __typename ...ShortAgent contacts(sync: { paragon: { username: \$paragonUsername password: \$paragonPassword }  } , pagination: { first: 50 after: \$cursor } , orderBy: { direction: ASC field: LAST_NAME } ) { pageInfo { hasNextPage endCursor } list { __typename ...AgentContact } } } }  fragment ShortAgent on Agent { firstName lastName username id }  fragment AgentContact on Contact { id firstName lastName hidden sources { sourceType } }"
  }

  /**
   * Top of the parsed reply. agent is nullable, and hashCode returns 0 when it is null.
   */
  class ParagonQueryData(val agent: ParagonAgent?) : Query.Data {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ParagonQueryData) return false

      if (agent != other.agent) return false

      return true
    }

    override fun hashCode(): Int {
      return agent?.hashCode() ?: 0
    }

    override fun toString(): String {
      return "Data(agent=$agent)"
    }
  }

  /**
   * Pairs the __typename value with the ShortAgent fragment fields (first name, last name,
   * username, id) and the page of contacts that the document requests inside the agent.
   */
  class ParagonAgent(
    val typename: String,
    val contacts: ParagonContacts,
    val shortAgent: ShortAgent,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ParagonAgent) return false

      if (typename != other.typename) return false
      if (contacts != other.contacts) return false
      if (shortAgent != other.shortAgent) return false

      return true
    }

    override fun hashCode(): Int {
      var result = typename.hashCode()
      result = 31 * result + contacts.hashCode()
      result = 31 * result + shortAgent.hashCode()
      return result
    }

    override fun toString(): String {
      return "Agent(__typename=$typename, contacts=$contacts, shortAgent=$shortAgent)"
    }
  }

  /**
   * list can be null, and so can each of its edges. equals tells a null list apart from an empty
   * one, and the hash follows: 0 is added for null, while an empty List adds 1.
   */
  class ParagonContacts(
    val pageInfo: ParagonPageInfo,
    val list: List<ParagonContactEdge?>?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ParagonContacts) return false

      if (pageInfo != other.pageInfo) return false
      if (list != other.list) return false

      return true
    }

    override fun hashCode(): Int {
      var result = pageInfo.hashCode()
      result = 31 * result + (list?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "Contacts(pageInfo=$pageInfo, list=$list)"
    }
  }

  /**
   * hasNextPage contributes 1 or 0 to the hash before endCursor is mixed in. For example, false
   * with a null cursor gives 0, and true with a null cursor gives 31.
   */
  class ParagonPageInfo(
    val hasNextPage: Boolean,
    val endCursor: Any?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ParagonPageInfo) return false

      if (hasNextPage != other.hasNextPage) return false
      if (endCursor != other.endCursor) return false

      return true
    }

    override fun hashCode(): Int {
      var result = if (hasNextPage) 1 else 0
      result = 31 * result + (endCursor?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "PageInfo(hasNextPage=$hasNextPage, endCursor=$endCursor)"
    }
  }

  /**
   * Holds one entry of the contacts list. agentContact groups the fields of the AgentContact
   * fragment: id, names, hidden and sources.
   */
  class ParagonContactEdge(
    val typename: String,
    val agentContact: AgentContact,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ParagonContactEdge) return false

      if (typename != other.typename) return false
      if (agentContact != other.agentContact) return false

      return true
    }

    override fun hashCode(): Int {
      var result = typename.hashCode()
      result = 31 * result + agentContact.hashCode()
      return result
    }

    override fun toString(): String {
      return "List(__typename=$typename, agentContact=$agentContact)"
    }
  }
}
