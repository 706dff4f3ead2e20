/*
 * Creates a contact through the createContact mutation, passing iresUsername and iresPassword
 * under the sync argument's ires field, and parses the reply. Apollo calls serializeVariables to
 * write the three constructor values and sends either OPERATION_DOCUMENT or OPERATION_ID. It then
 * hands the JSON response to the adapter from adapter(), which builds Data. Data nests
 * CreateContact, whose Contact and SyncResult each pair a __typename with the fields of one
 * fragment declared in the document.
 */
package com.aldevex

import app.graphql.adapters.CreateContactMutationAdapter
import app.graphql.adapters.LoginInputAdapter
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

data class CreateContactForIresMutation(
  val input: CreateContactInput,
  val iresUsername: String,
  val iresPassword: String,
) : Mutation<CreateContactForIresMutation.Data> {
  /**
   * Passes the whole operation, not just input, to LoginInputAdapter, which writes the variables
   * object. The document declares $input, $iresUsername and $iresPassword as non-null, so each of
   * those keys must be written.
   */
  override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters): Unit = LoginInputAdapter.toJson(writer,
      customScalarAdapters, this)

  /**
   * The response adapter is wrapped by obj(), so createContact may be null as declared in Data.
   */
  override fun adapter(): Adapter<Data> =
      app.graphql.adapters.CreateContactMutationAdapter.obj()

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Mutation").build()).build()

  /**
   * createContact is null whenever the server returns null for that field, so callers check it
   * before reaching contact or syncResult.
   */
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

  data class SyncResult(
    val __typename: String,
    val contactSyncResult: ContactSyncResult,
  )

  companion object {
    /**
     * Returned by id() and sent in place of the document for persisted queries; the server maps it
     * back to the text of OPERATION_DOCUMENT, so the two must change together.
     */
    const val OPERATION_ID: String =
        "590eaf3c769c8509414b072ddca1c745978e7d61410e22fed336b11410d2a005"

    const val OPERATION_NAME: String =
        "CreateContactForIres"

    val OPERATION_DOCUMENT: String
      get() =
        "mutation CreateContactForIres(\$input: CreateContactInput!, \$iresUsername: String!, \$iresPassword: String!) { createContact(input: \$input, sync: { ires: { username: \$iresUsername password: \$iresPassword }  } ) { contact { __typename ...AgentContactDetail } syncResult { __typename ...ContactSyncResult } } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }  fragment ContactSyncResult on SyncResult { status message }"
  }
}
