package com.aldevex

import app.graphql.adapters.ContactAdapter
import app.graphql.adapters.ContactInputAdapter2
import app.agent.AgentContactDetail
import com.apollographql.apollo3.api.a0_2
import com.apollographql.apollo3.api.b_2
import com.apollographql.apollo3.api.c0_2
import com.apollographql.apollo3.api.d_2
import com.apollographql.apollo3.api.n_2
import com.apollographql.apollo3.api.y_2
import t2.f_2

/**
 * Same query shape as the other contact detail queries, but the credentials go under the sync
 * input's paragon key.
 */
public data class DetailForParagonContactIdQuery(
  public val contactId: String,
  public val paragonUsername: a0_2<String>,
  public val paragonPassword: a0_2<String>,
) : c0_2<DetailForParagonContactIdQuery.Data> {
  /**
   * Fixed id string tied to OPERATION_DOCUMENT; editing the document text without replacing this
   * value leaves the two out of step.
   */
  public override fun c(): String =
      "f4021049870705abd189d065361e1ac1687780f32444ba20001019a322468392"

  public override fun d(): String = OPERATION_DOCUMENT

  public override fun name(): String = "DetailForParagonContactId"

  /**
   * Variables are written by ContactInputAdapter2, so renaming paragonUsername or paragonPassword
   * here needs the same change there.
   */
  public override fun a(writer: f_2, customScalarAdapters: n_2) {
    ContactInputAdapter2.toJson(writer, customScalarAdapters, this)
  }

  public override fun b(): b_2<Data> = d_2.d(ContactAdapter)

  /**
   * contact is nullable because the query's contact field may return null, for example when no
   * contact matches contactId.
   */
  public data class Data(
    public val contact: Contact?,
  ) : y_2.a_2

  public data class Contact(
    public val __typename: String,
    public val agentContactDetail: AgentContactDetail,
  )

  public companion object {
    public val OPERATION_DOCUMENT: String
      get() =
          "query DetailForParagonContactId(${'$'}contactId: ID!, ${'$'}paragonUsername: String, ${'$'}paragonPassword: String) { contact(id: ${'$'}contactId, sync: { paragon: { username: ${'$'}paragonUsername password: ${'$'}paragonPassword }  } ) { __typename ...AgentContactDetail } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }"
  }
}
