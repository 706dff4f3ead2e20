/*
 * Describes a GraphQL mutation that sends an UpdateContactInput and returns the updated contact
 * with its detail fields. WrappedInputAdapter writes the single input variable, and
 * UpdateContactMutationDataAdapter parses the reply into Data, UpdateContact and Contact.
 * definition() gives the text, including the AgentContactDetail fragment.
 */
package com.aldevex

import app.graphql.adapters.UpdateContactMutationDataAdapter
import app.graphql.adapters.WrappedInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.agent.AgentContactDetail
import input.UpdateContactInput
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

data class UpdateContactMutation(
  val input: UpdateContactInput
) : Mutation<UpdateContactMutation.Data> {
  override fun adapter(): Adapter<Data> = UpdateContactMutationDataAdapter.obj()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    WrappedInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun id(): String = "6eb4b5514e2ea1da19f426f25a73342d2bd197447dad09f5e7163524b6002c0c"

  override fun document(): String = definition()

  override fun name(): String = "UpdateContact"

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Mutation").build()).build()

  /**
   * Both updateContact and its contact may be null in the reply, so callers must handle a missing
   * contact at either level.
   */
  data class Data(
    val updateContact: UpdateContact?
  ) : Mutation.Data

  data class UpdateContact(
    val contact: Contact?
  )

  data class Contact(
    val __typename: String,
    val agentContactDetail: AgentContactDetail
  )

  companion object {
    /**
     * The fragment gives phoneNumbers the alias contactPhoneNumbers and emailAddresses the alias
     * contactEmailAddresses. The reply therefore carries those alias names as JSON keys, and those
     * are the keys the data adapter reads.
     */
    fun definition(): String =
      "mutation UpdateContact(${'$'}input: UpdateContactInput!) { updateContact(input: ${'$'}input) { contact { __typename ...AgentContactDetail } } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }"
  }
}
