/*
 * Builds the GraphQL query that loads one contact by id and passes optional IRES credentials
 * through the sync argument of the contact field. Apollo takes the request text from document(),
 * writes variables with serializeVariables() and parses the reply into Data with adapter().
 * IresContactDetailVariablesAdapter and ContactResponseAdapter do the JSON work, so names in
 * OPERATION_DOCUMENT, the constructor and those adapters must stay in step.
 */
package com.aldevex

import app.graphql.adapters.IresContactDetailVariablesAdapter
import app.graphql.adapters.ContactResponseAdapter
import app.agent.AgentContactDetail
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

/**
 * As a data class, two queries with the same id and credentials are equal. Optional lets a caller
 * leave a credential out instead of sending an explicit null.
 */
public data class DetailForIresContactIdQuery(
  public val contactId: String,
  public val iresUsername: Optional<String?>,
  public val iresPassword: Optional<String?>,
) : Query<DetailForIresContactIdQuery.Data> {
  public override fun id(): String =
      "306d6fcc471673dca5a835388c723535eb575389d88534e1d0411cc4eaccc16e"

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = "DetailForIresContactId"

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  public override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

  /**
   * Variables are written by IresContactDetailVariablesAdapter, so any new constructor field must also be added
   * there or it never reaches the request.
   */
  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    IresContactDetailVariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  public override fun adapter(): Adapter<Data> = ContactResponseAdapter.obj()

  /**
   * contact is nullable, so check it before reading agentContactDetail.
   */
  public data class Data(
    public val contact: Contact?,
  ) : Query.Data

  public data class Contact(
    public val __typename: String,
    public val agentContactDetail: AgentContactDetail,
  )

  public companion object {
    /**
     * ${'$'} emits a literal dollar sign so Kotlin does not read $contactId as a template. The
     * fragment aliases phoneNumbers and emailAddresses, so the reply uses contactPhoneNumbers and
     * contactEmailAddresses keys.
     */
    public val OPERATION_DOCUMENT: String
      get() =
          "query DetailForIresContactId(${'$'}contactId: ID!, ${'$'}iresUsername: String, ${'$'}iresPassword: String) { contact(id: ${'$'}contactId, sync: { ires: { username: ${'$'}iresUsername password: ${'$'}iresPassword }  } ) { __typename ...AgentContactDetail } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }"
  }
}
