/*
 * Defines a GraphQL mutation that updates a contact from an UpdateContactInput and asks the server
 * to sync the change to IRES with the supplied username and password. The reply carries the
 * updated contact in full detail, including phone numbers, email addresses, saved listings and
 * saved searches, plus a sync status and message. Apollo sends document() or id(), writes the
 * three variables via serializeVariables, and decodes the result through adapter() into Data,
 * UpdateContact, Contact and SyncResult.
 */
package com.aldevex

import app.graphql.adapters.CredentialsInputAdapter
import app.graphql.adapters.UpdateContactDataAdapter
import app.agent.AgentContactDetail
import app.agent.ContactSyncResult
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import input.UpdateContactInput
import java.io.IOException
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

/**
 * All three values are non-null, matching the document's required variables, so the IRES
 * credentials cannot be left out.
 */
data class UpdateContactForIresMutation(
  val input: UpdateContactInput,
  val iresUsername: String,
  val iresPassword: String
) : Mutation<UpdateContactForIresMutation.Data> {
  companion object {
    /**
     * In the reply, phone numbers and email addresses come back under the aliases
     * contactPhoneNumbers and contactEmailAddresses, not under the schema's field names.
     */
    val document: String
      get() = "mutation UpdateContactForIres(\$input: UpdateContactInput!, \$iresUsername: String!, \$iresPassword: String!) { updateContact(input: \$input, sync: { ires: { username: \$iresUsername password: \$iresPassword }  } ) { contact { __typename ...AgentContactDetail } syncResult { __typename ...ContactSyncResult } } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }  fragment ContactSyncResult on SyncResult { status message }"
  }

  override fun document(): String = Companion.document

  /**
   * This fixed id can replace the document when persisted queries are on, so it must change along
   * with the document string.
   */
  override fun id(): String = "b4ae03b5d1304f37e9aec8e5f5a075fa6f39824cf44978b1107d8728a9e65c86"

  override fun name(): String = "UpdateContactForIres"

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Mutation").build()).build()

  @Throws(IOException::class)
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Serialization is delegated with this instance, so the input and both credentials are written
    // only as that adapter chooses.
    CredentialsInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  data class Data(
    val updateContact: UpdateContact?
  ) : Mutation.Data

  /**
   * contact and syncResult are nullable independently, so a reply may hold a sync status without a
   * contact, or the other way round. Check each one separately.
   */
  data class UpdateContact(
    val contact: Contact?,
    val syncResult: SyncResult?
  )

  /**
   * __typename sits beside the fragment data because the document selects it before spreading
   * AgentContactDetail.
   */
  data class Contact(
    val __typename: String,
    val agentContactDetail: AgentContactDetail
  )

  data class SyncResult(
    val __typename: String,
    val contactSyncResult: ContactSyncResult
  )

  /**
   * The response is parsed as a JSON object through obj() around UpdateContactDataAdapter.
   */
  override fun adapter(): Adapter<Data> = UpdateContactDataAdapter.obj()
}
