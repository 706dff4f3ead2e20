/*
 * Describes a GraphQL mutation that updates a contact from an UpdateContactInput and passes
 * required username and password values as sync credentials in the same call. Apollo calls
 * serializeVariables to write the three variables, sends the document or its id, and uses adapter
 * to parse the reply into Data. The reply carries the updated contact, expanded through the
 * AgentContactDetail fragment with phone numbers, email addresses, saved listings and saved
 * searches, plus a SyncResult holding a status and message.
 */
package com.aldevex

import app.graphql.adapters.ParagonCredentialsInputAdapter
import app.graphql.adapters.UpdateContactAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.agent.AgentContactDetail
import app.agent.ContactSyncResult
import input.UpdateContactInput
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

/**
 * Unlike the query variants, both credentials here are plain non-null Strings, so every call must
 * supply them.
 */
class UpdateContactForParagonMutation(
  val input: UpdateContactInput,
  val paragonUsername: String,
  val paragonPassword: String,
) : Mutation<UpdateContactForParagonMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Mutation").build()).build()

  /**
   * All three variables are written by ParagonCredentialsInputAdapter, which receives this
   * mutation object as a whole.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    ParagonCredentialsInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = UpdateContactAdapter.obj()

  /**
   * The input is compared with its own equals, so two mutations are equal only when the input and
   * both credentials match.
   */
  override fun equals(other: Any?): Boolean = (this === (other as? Any)) || ((other is
      UpdateContactForParagonMutation) && this.input == other.input && this.paragonUsername ==
      other.paragonUsername && this.paragonPassword == other.paragonPassword) ||
      false

  override fun hashCode(): Int {
    var result = this.input.hashCode()
    result = 31 * result + this.paragonUsername.hashCode()
    result = 31 * result + this.paragonPassword.hashCode()
    return result
  }

  override fun toString(): String =
      "UpdateContactForParagonMutation(input=$input, paragonUsername=$paragonUsername, paragonPassword=$paragonPassword)"

  data class Data(
    val updateContact: UpdateContact?,
  ) : Mutation.Data

  /**
   * contact and syncResult are nullable independently, so the type allows a reply with an updated
   * contact but no sync result, or the reverse.
   */
  data class UpdateContact(
    val contact: Contact?,
    val syncResult: SyncResult?,
  )

  data class Contact(
    val __typename: String,
    val agentContactDetail: AgentContactDetail,
  ) {
    override fun equals(other: Any?): Boolean = (this === (other as? Any)) || ((other is Contact)
        && this.__typename == other.__typename && this.agentContactDetail ==
        other.agentContactDetail) ||
        false

    override fun hashCode(): Int {
      var result = this.__typename.hashCode()
      result = 31 * result + this.agentContactDetail.hashCode()
      return result
    }

    override fun toString(): String =
        "Contact(__typename=$__typename, agentContactDetail=$agentContactDetail)"
  }

  /**
   * Wraps the ContactSyncResult fragment, which the document selects as status and message.
   */
  data class SyncResult(
    val __typename: String,
    val contactSyncResult: ContactSyncResult,
  ) {
    override fun equals(other: Any?): Boolean = (this === (other as? Any)) || ((other is SyncResult)
        && this.__typename == other.__typename && this.contactSyncResult ==
        other.contactSyncResult) ||
        false

    /**
     * With a __typename hash of 3 and a fragment hash of 4, the result is 31 * 3 + 4 = 97.
     */
    override fun hashCode(): Int {
      var result = this.__typename.hashCode()
      result = 31 * result + this.contactSyncResult.hashCode()
      return result
    }

    override fun toString(): String =
        "SyncResult(__typename=$__typename, contactSyncResult=$contactSyncResult)"
  }

  companion object {
    const val OPERATION_ID: String =
        "637638a280ec868d8fcf135cfa755c7381b6a2645d60c8716fea7304a92d2a33"

    /**
     * Rebuilt on each read; phoneNumbers and emailAddresses are aliased as contactPhoneNumbers and
     * contactEmailAddresses, so the JSON keys in the reply use those alias names.
     */
    val OPERATION_DOCUMENT: String
      get() = "mutation UpdateContactForParagon(${'$'}input: UpdateContactInput!, ${'$'}paragonUsername: String!, ${'$'}paragonPassword: String!) { updateContact(input: ${'$'}input, sync: { paragon: { username: ${'$'}paragonUsername password: ${'$'}paragonPassword }  } ) { contact { __typename ...AgentContactDetail } syncResult { __typename ...ContactSyncResult } } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }  fragment ContactSyncResult on SyncResult { status message }"

    const val OPERATION_NAME: String = "UpdateContactForParagon"
  }
}
