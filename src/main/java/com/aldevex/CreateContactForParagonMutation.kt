/*
 * Declares the createContact mutation whose sync argument carries paragonUsername and
 * paragonPassword under paragon, alongside the CreateContactInput. Apollo writes the variables
 * through CreateContactForParagonMutationAdapter and posts the document or its id. It then turns
 * the response into Data using CreateContactAdapter wrapped by obj(). The nested classes follow
 * the selection set: Data holds a nullable createContact, which in turn holds a nullable contact
 * and a nullable syncResult.
 */
package com.aldevex

import app.graphql.adapters.CreateContactAdapter
import app.graphql.adapters.CreateContactForParagonMutationAdapter
import app.agent.AgentContactDetail
import app.agent.ContactSyncResult
import input.CreateContactInput
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

data class CreateContactForParagonMutation(
  val input: CreateContactInput,
  val paragonUsername: String,
  val paragonPassword: String,
) : Mutation<CreateContactForParagonMutation.Data> {
  /**
   * CreateContactForParagonMutationAdapter must emit paragonUsername and paragonPassword, all three variables
   * being non-null (String!) in the document.
   */
  override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters): Unit =
      CreateContactForParagonMutationAdapter.toJson(writer, customScalarAdapters, this)

  override fun adapter(): Adapter<Data> =
      app.graphql.adapters.CreateContactAdapter.obj()

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  /**
   * OPERATION_NAME matches the name after the mutation keyword in OPERATION_DOCUMENT, so keep the
   * two in step when renaming.
   */
  override fun name(): String = OPERATION_NAME

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Mutation").build()).build()

  data class Data(
    val createContact: CreateContact?,
  ) : Mutation.Data

  data class CreateContact(
    val contact: Contact?,
    val syncResult: SyncResult?,
  )

  data class Contact(
    val __typename: String,
    val agentContactDetail: AgentContactDetail,
  )

  /**
   * Apart from __typename, contactSyncResult holds the only fields the document requests for a
   * sync result: the status and message selected by the ContactSyncResult fragment.
   */
  data class SyncResult(
    val __typename: String,
    val contactSyncResult: ContactSyncResult,
  )

  companion object {
    const val OPERATION_ID: String =
        "def36821567c3d282a64863979a11e70398485800a794459718e7da102255013"

    const val OPERATION_NAME: String =
        "CreateContactForParagon"

    /**
     * The AgentContactDetail fragment aliases phoneNumbers to contactPhoneNumbers and
     * emailAddresses to contactEmailAddresses. The response JSON therefore uses the alias keys,
     * and the response adapter must read those rather than the schema field names.
     */
    val OPERATION_DOCUMENT: String
      get() =
        "mutation CreateContactForParagon(\$input: CreateContactInput!, \$paragonUsername: String!, \$paragonPassword: String!) { createContact(input: \$input, sync: { paragon: { username: \$paragonUsername password: \$paragonPassword }  } ) { contact { __typename ...AgentContactDetail } syncResult { __typename ...ContactSyncResult } } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }  fragment ContactSyncResult on SyncResult { status message }"
  }
}
