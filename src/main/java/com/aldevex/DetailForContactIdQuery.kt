/*
 * Describes a GraphQL query that loads one contact by id with its full detail, for the Apollo
 * Kotlin runtime. Unlike the create operations it implements Query, so rootField names the Query
 * type. Apollo builds the request from document(), id() and name(), writes contactId through
 * serializeVariables, and decodes the reply via adapter() into Data and Contact.
 */
package com.aldevex

import app.graphql.adapters.ContactInputAdapter
import app.graphql.adapters.ContactQueryAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.agent.AgentContactDetail
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

data class DetailForContactIdQuery(val contactId: String) : Query<DetailForContactIdQuery.Data> {
    override fun document() = DOCUMENT

    override fun id() = OPERATION_ID

    override fun name() = OPERATION_NAME

    // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
    override fun rootField(): CompiledField =
        CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

    /**
     * contactId fills the ID! variable in DOCUMENT; GraphQL ID values travel as strings, so a
     * plain String suits it.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) =
        ContactInputAdapter.toJson(writer, customScalarAdapters, this)

    override fun adapter(): Adapter<Data> = ContactQueryAdapter.obj()

    /**
     * contact is nullable, so an id the server does not resolve can yield Data(contact = null);
     * callers must handle that case.
     */
    data class Data(val contact: Contact?) : Query.Data

    data class Contact(val __typename: String, val agentContactDetail: AgentContactDetail)

    companion object {
        const val OPERATION_ID = "a0184667567b8667d794ea9b1ec6fe0986d887a9ac6339c403685863f8fdf61c"
        val OPERATION_NAME = "DetailForContactId"
        /**
         * Repeats the AgentContactDetail fragment text used in CreateContactMutation, so a change
         * to one copy has to be mirrored in the other to keep both replies decoding into the same
         * AgentContactDetail type.
         */
        val DOCUMENT = "query DetailForContactId(\$contactId: ID!) { contact(id: \$contactId) { __typename ...AgentContactDetail } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }"
    }
}
