/*
 * Defines an Apollo GraphQL query that fetches one agent by id along with a page of at most 50 of
 * its contacts, sorted by last name ascending, and passes a Matrix username and password inside
 * the contacts sync argument. The query object holds the variables and hands them to
 * ContactsFilterInputAdapter to be written into the request. MatrixQueryDataAdapter reads the
 * reply into the nested classes, from MatrixQueryData down through MatrixAgent and MatrixContacts
 * to each MatrixContactEdge. Paging is left to the caller: each reply's pageInfo says whether
 * another page exists and gives the endCursor that can go into the next query's cursor.
 */
package com.aldevex

import app.graphql.adapters.ContactsFilterInputAdapter
import app.graphql.adapters.MatrixQueryDataAdapter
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
 * The variables are fixed at construction and never change. Equality and hashing use all four of
 * them, so two queries for the same agent, cursor and credentials compare equal and can replace
 * each other as map keys.
 */
class ContactsForMatrixAgentIdQuery(
    val agentId: String,
    val cursor: Optional<Any?>,
    val matrixUsername: Optional<String?>,
    val matrixPassword: Optional<String?>,
) : Query<ContactsForMatrixAgentIdQuery.MatrixQueryData> {
  /**
   * This is a constant shared by every instance and does not depend on the variables. Apollo can
   * send it to identify the document in place of the full text.
   */
  override fun id(): String = "ecffb651626c6db3c87565b98e5c9caa0ccb52e08c43f37e6ed587e2e984d517"

  /**
   * Delegates to the companion so the query text exists once and can be read without building an
   * instance.
   */
  override fun document(): String = Companion.document()

  /**
   * Must match the operation name written after "query" in the document text.
   */
  override fun name(): String = "ContactsForMatrixAgentId"

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Passes the whole query object to the adapter, which reads the fields and writes the
    // variables into the request JSON.
    ContactsFilterInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * Used when the reply arrives. obj() wraps the adapter so that the top-level data value is read
   * as a JSON object.
   */
  override fun adapter(): Adapter<MatrixQueryData> = MatrixQueryDataAdapter.obj()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ContactsForMatrixAgentIdQuery) return false

    if (agentId != other.agentId) return false
    if (cursor != other.cursor) return false
    if (matrixUsername != other.matrixUsername) return false
    if (matrixPassword != other.matrixPassword) return false

    return true
  }

  override fun hashCode(): Int {
    var result = agentId.hashCode()
    // Each field is folded in as 31 * result + its hash. The Optional fields are non-null types,
    // so an Absent value still contributes a hash.
    result = 31 * result + cursor.hashCode()
    result = 31 * result + matrixUsername.hashCode()
    result = 31 * result + matrixPassword.hashCode()
    return result
  }

  override fun toString(): String {
    return "ContactsForMatrixAgentIdQuery(agentId=$agentId, cursor=$cursor, matrixUsername=$matrixUsername, matrixPassword=$matrixPassword)"
  }

  companion object {
    /**
     * The credentials are nested under sync.matrix and are declared without defaults, while
     * $cursor defaults to null. The values first: 50 and the last-name ordering are fixed in the
     * text, so only the cursor moves between pages. The two fragments appended at the end supply
     * the fields behind ShortAgent and AgentContact.
     */
    fun document(): String = "query ContactsForMatrixAgentId(\$agentId: ID!, \$cursor: Cursor = null , \$matrixUsername: String, \$matrixPassword: String) { agent(id: \$agentId) { __typename ...ShortAgent contacts(sync: { matrix: { username: \$matrixUsername password: \$matrixPassword }  } , pagination: { first: 50 after: \$cursor } , orderBy: { direction: ASC field: LAST_NAME } ) { pageInfo { hasNextPage endCursor } list { __typename ...AgentContact } } } }  fragment ShortAgent on Agent { firstName lastName username id }  fragment AgentContact on Contact { id firstName lastName hidden sources { sourceType } }"
  }

  /**
   * agent is nullable, matching the agent field of the document. A null agent hashes to 0.
   */
  class MatrixQueryData(val agent: MatrixAgent?) : Query.Data {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MatrixQueryData) return false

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
   * typename holds the __typename that the document selects before the ShortAgent spread.
   * shortAgent carries that fragment's first name, last name, username and id.
   */
  class MatrixAgent(
    val typename: String,
    val contacts: MatrixContacts,
    val shortAgent: ShortAgent,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MatrixAgent) return false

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
   * Both list and its elements are nullable. A null list and an empty list are not equal. A null
   * list adds 0 to the hash, while an empty List hashes to 1, so with a pageInfo hash of 31 the
   * results are 961 and 962.
   */
  class MatrixContacts(
    val pageInfo: MatrixPageInfo,
    val list: List<MatrixContactEdge?>?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MatrixContacts) return false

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
   * endCursor is untyped (Any?), just like the cursor variable, so it can be wrapped in Optional
   * and sent as the next query's cursor. With hasNextPage true and a null endCursor, hashCode
   * gives 31 * 1 + 0 = 31.
   */
  class MatrixPageInfo(
    val hasNextPage: Boolean,
    val endCursor: Any?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MatrixPageInfo) return false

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
   * Represents one entry of contacts.list, and toString labels it "List" after that field name.
   * agentContact carries the AgentContact fragment fields: id, first and last name, hidden and the
   * source types.
   */
  class MatrixContactEdge(
    val typename: String,
    val agentContact: AgentContact,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MatrixContactEdge) return false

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
