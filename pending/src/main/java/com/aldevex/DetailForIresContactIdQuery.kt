package com.aldevex

import adapters.ContactInputAdapter
import app.graphql.adapters.ContactResponseAdapter
import app.agent.AgentContactDetail
import com.apollographql.apollo3.api.a0_2
import com.apollographql.apollo3.api.b_2
import com.apollographql.apollo3.api.c0_2
import com.apollographql.apollo3.api.d_2
import com.apollographql.apollo3.api.n_2
import com.apollographql.apollo3.api.y_2
import t2.f_2

/**
 * Sends a contact id plus optional credentials so the contact query syncs from the matching source
 * before returning the AgentContactDetail fragment.
 */
public data class DetailForIresContactIdQuery(
  public val contactId: String,
  public val iresUsername: a0_2<String>,
  public val iresPassword: a0_2<String>,
) : c0_2<DetailForIresContactIdQuery.Data> {
  /**
   * Fixed id string tied to OPERATION_DOCUMENT; editing the document text without replacing this
   * value leaves the two out of step.
   */
  public override fun c(): String =
      "306d6fcc471673dca5a835388c723535eb575389d88534e1d0411cc4eaccc16e"

  public override fun d(): String = OPERATION_DOCUMENT

  public override fun name(): String = "DetailForIresContactId"

  /**
   * Variables are written by ContactInputAdapter, so any new constructor field must also be added
   * there or it never reaches the request.
   */
  public override fun a(writer: f_2, customScalarAdapters: n_2) {
    ContactInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  public override fun b(): b_2<Data> = d_2.d(ContactResponseAdapter)

  public data class Data(
    public val contact: Contact?,
  ) : y_2.a_2

  /**
   * __typename is requested before the fragment spread, and the fragment fields are read into
   * agentContactDetail.
   */
  public data class Contact(
    public val __typename: String,
    public val agentContactDetail: AgentContactDetail,
  )

  public companion object {
    public val OPERATION_DOCUMENT: String
      get() =
          "query DetailForIresContactId(${'$'}contactId: ID!, ${'$'}iresUsername: String, ${'$'}iresPassword: String) { contact(id: ${'$'}contactId, sync: { ires: { username: ${'$'}iresUsername password: ${'$'}iresPassword }  } ) { __typename ...AgentContactDetail } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }"
  }
}
