/*
 * Builds the contact-detail query for the Paragon source: one contact is fetched by id, and the
 * optional Paragon username and password go in the sync argument of the contact field. Apollo asks
 * document() for the request text, serializeVariables() for the variable JSON and adapter() for
 * the parser that fills Data. ParagonContactDetailVariablesAdapter and ContactAdapter do the JSON
 * work, so they must match the fields here.
 */
package com.aldevex

import app.graphql.adapters.ContactAdapter
import app.graphql.adapters.ParagonContactDetailVariablesAdapter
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
 * contactId fills the required ID! variable. The two credentials fill nullable String variables,
 * and Optional separates leaving one out from sending null.
 */
public data class DetailForParagonContactIdQuery(
  public val contactId: String,
  public val paragonUsername: Optional<String?>,
  public val paragonPassword: Optional<String?>,
) : Query<DetailForParagonContactIdQuery.Data> {
  public override fun id(): String =
      "f4021049870705abd189d065361e1ac1687780f32444ba20001019a322468392"

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = "DetailForParagonContactId"

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  public override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

  /**
   * Variables are written by ParagonContactDetailVariablesAdapter, so renaming paragonUsername or paragonPassword
   * here needs the same change there.
   */
  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    ParagonContactDetailVariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  public override fun adapter(): Adapter<Data> = ContactAdapter.obj()

  /**
   * contact is nullable in the model, so callers must handle a null contact before reading
   * agentContactDetail.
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
     * ${'$'} keeps each variable name as literal GraphQL text instead of a Kotlin template. The
     * getter returns the same text on every read.
     */
    public val OPERATION_DOCUMENT: String
      get() =
          "query DetailForParagonContactId(${'$'}contactId: ID!, ${'$'}paragonUsername: String, ${'$'}paragonPassword: String) { contact(id: ${'$'}contactId, sync: { paragon: { username: ${'$'}paragonUsername password: ${'$'}paragonPassword }  } ) { __typename ...AgentContactDetail } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }"
  }
}
