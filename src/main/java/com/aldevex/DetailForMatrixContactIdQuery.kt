/*
 * Defines the query that fetches one contact by id and hands optional Matrix credentials to the
 * server through the sync argument of the contact field. A caller builds it with the id and
 * credentials. Apollo then takes the request text from document(), writes variables through
 * serializeVariables() and parses the response into Data with adapter(). The three constructor
 * fields, the variable names in OPERATION_DOCUMENT and both adapters it names must agree.
 */
package com.aldevex

import app.graphql.adapters.ContactCredentialsInputAdapter
import app.graphql.adapters.MatrixContactDetailDataAdapter
import app.agent.AgentContactDetail
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

public data class DetailForMatrixContactIdQuery(
  public val contactId: String,
  public val matrixUsername: Optional<String?>,
  public val matrixPassword: Optional<String?>,
) : Query<DetailForMatrixContactIdQuery.Data> {
  public override fun id(): String =
      "5bae52cb3abfca01c3972c943daa2b06ecb65001e415e21b1ee644f666b6d42b"

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = "DetailForMatrixContactId"

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  public override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

  /**
   * Delegates to ContactCredentialsInputAdapter, which receives this whole query. Adding or
   * renaming a constructor field therefore needs a matching change there, or that variable is
   * never sent.
   */
  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    ContactCredentialsInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  public override fun adapter(): Adapter<Data> = MatrixContactDetailDataAdapter.obj()

  public data class Data(
    public val contact: Contact?,
  ) : Query.Data

  /**
   * The document selects __typename ahead of the AgentContactDetail spread, and agentContactDetail
   * holds that fragment's fields for this contact.
   */
  public data class Contact(
    public val __typename: String,
    public val agentContactDetail: AgentContactDetail,
  )

  public companion object {
    public val OPERATION_DOCUMENT: String
      get() =
          "query DetailForMatrixContactId(${'$'}contactId: ID!, ${'$'}matrixUsername: String, ${'$'}matrixPassword: String) { contact(id: ${'$'}contactId, sync: { matrix: { username: ${'$'}matrixUsername password: ${'$'}matrixPassword }  } ) { __typename ...AgentContactDetail } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }"
  }
}
