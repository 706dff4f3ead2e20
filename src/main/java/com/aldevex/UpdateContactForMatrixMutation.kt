/*
 * Defines a GraphQL mutation that applies an UpdateContactInput to a contact and asks the server
 * to sync the change to Matrix with the supplied credentials. It selects the same contact detail
 * and sync result fragments as the IRES variant, so the two differ only in the sync target, the
 * variable names and the adapters. Apollo sends document() or id(), writes variables through
 * serializeVariables, and reads the reply via adapter() into Data, UpdateContact, Contact and
 * SyncResult.
 */
package com.aldevex

import app.graphql.adapters.ContactSyncInputAdapter
import app.graphql.adapters.UpdateContactForMatrixMutationAdapter
import app.agent.AgentContactDetail
import app.agent.ContactSyncResult
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import input.UpdateContactInput
import java.io.IOException
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

/**
 * Both Matrix credentials are plain non-null Strings here, unlike the Optional ones in the contact
 * query, because the document marks them required.
 */
data class UpdateContactForMatrixMutation(
  val input: UpdateContactInput,
  val matrixUsername: String,
  val matrixPassword: String
) : Mutation<UpdateContactForMatrixMutation.Data> {
  companion object {
    /**
     * The sync argument nests username and password under matrix. Fragment fields such as
     * savedListings and savedSearches must match what AgentContactDetail can hold.
     */
    val document: String
      get() = "mutation UpdateContactForMatrix(\$input: UpdateContactInput!, \$matrixUsername: String!, \$matrixPassword: String!) { updateContact(input: \$input, sync: { matrix: { username: \$matrixUsername password: \$matrixPassword }  } ) { contact { __typename ...AgentContactDetail } syncResult { __typename ...ContactSyncResult } } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }  fragment ContactSyncResult on SyncResult { status message }"
  }

  override fun document(): String = Companion.document

  /**
   * When persisted queries are enabled, Apollo may send this fixed id instead of the document
   * text, so editing the document requires a matching id.
   */
  override fun id(): String = "953e3a283fecbca73f8f48e319d23bc991dbc8a51943b9412e44aadc4b52c497"

  override fun name(): String = "UpdateContactForMatrix"

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Mutation").build()).build()

  @Throws(IOException::class)
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // ContactSyncInputAdapter receives this instance and decides how input, matrixUsername and
    // matrixPassword are written as JSON variables.
    ContactSyncInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  data class Data(
    val updateContact: UpdateContact?
  ) : Mutation.Data

  /**
   * Either field may be null on its own, so callers should read syncResult even when contact is
   * missing.
   */
  data class UpdateContact(
    val contact: Contact?,
    val syncResult: SyncResult?
  )

  data class Contact(
    val __typename: String,
    val agentContactDetail: AgentContactDetail
  )

  /**
   * The sync status and message are reached through contactSyncResult. __typename is carried
   * because the document selects it alongside the fragment.
   */
  data class SyncResult(
    val __typename: String,
    val contactSyncResult: ContactSyncResult
  )

  /**
   * obj() makes UpdateContactForMatrixMutationAdapter read Data from a JSON object in the
   * response.
   */
  override fun adapter(): Adapter<Data> = UpdateContactForMatrixMutationAdapter.obj()
}
