/*
 * Builds the createContact mutation that sends matrixUsername and matrixPassword under the sync
 * argument's matrix field and reads back the contact plus a sync status. MatrixLoginInputAdapter
 * writes the three constructor values as variables, and CreateContactDataAdapter parses the
 * response into Data. The id, name and document all come from the companion. Apart from the sync
 * key and the adapters, it has the same shape as the IRES and Paragon mutations in this package.
 */
package com.aldevex

import app.graphql.adapters.CreateContactDataAdapter
import app.graphql.adapters.MatrixLoginInputAdapter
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

data class CreateContactForMatrixMutation(
  val input: CreateContactInput,
  val matrixUsername: String,
  val matrixPassword: String,
) : Mutation<CreateContactForMatrixMutation.Data> {
  override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters): Unit =
      MatrixLoginInputAdapter.toJson(writer, customScalarAdapters, this)

  override fun adapter(): Adapter<Data> =
      app.graphql.adapters.CreateContactDataAdapter.obj()

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Mutation").build()).build()

  data class Data(
    val createContact: CreateContact?,
  ) : Mutation.Data

  /**
   * contact and syncResult are nullable independently, so a response may carry one without the
   * other; check each one separately.
   */
  data class CreateContact(
    val contact: Contact?,
    val syncResult: SyncResult?,
  )

  /**
   * Both fields are filled from the same JSON object: __typename from its explicit selection, and
   * agentContactDetail from the fields spread in by the AgentContactDetail fragment.
   */
  data class Contact(
    val __typename: String,
    val agentContactDetail: AgentContactDetail,
  )

  data class SyncResult(
    val __typename: String,
    val contactSyncResult: ContactSyncResult,
  )

  companion object {
    const val OPERATION_ID: String =
        "09453a96c7d65f175e4315e927ef5172dbf7493967b33232064929a0d7b2aeb9"

    const val OPERATION_NAME: String =
        "CreateContactForMatrix"

    /**
     * A getter returns one literal, with \$ escaped so Kotlin does not interpolate it. The
     * fragment definitions come after the operation because GraphQL requires every spread fragment
     * to be defined in the same document.
     */
    val OPERATION_DOCUMENT: String
      get() =
        "mutation CreateContactForMatrix(\$input: CreateContactInput!, \$matrixUsername: String!, \$matrixPassword: String!) { createContact(input: \$input, sync: { matrix: { username: \$matrixUsername password: \$matrixPassword }  } ) { contact { __typename ...AgentContactDetail } syncResult { __typename ...ContactSyncResult } } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }  fragment ContactSyncResult on SyncResult { status message }"
  }
}
