/*
 * Describes a GraphQL mutation that creates several contacts in one request, for the Apollo Kotlin
 * runtime. Apollo builds the request from document(), id() and name(), writes the list through
 * serializeVariables, and decodes the reply via adapter() into Data, CreateContacts and Contact,
 * which follow DOCUMENT's selection. Each returned contact carries only the smaller AgentContact
 * fragment, not the full detail.
 */
package com.aldevex

import app.graphql.adapters.CreateContactsAdapter
import app.graphql.adapters.InputWrapperAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.agent.AgentContact
import input.CreateContactInput
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

data class CreateContactsMutation(val input: List<CreateContactInput>) : Mutation<CreateContactsMutation.Data> {
    override fun document() = DOCUMENT

    override fun id() = OPERATION_ID

    override fun name() = OPERATION_NAME

    // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
    override fun rootField(): CompiledField =
        CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Mutation").build()).build()

    /**
     * Passes the whole operation to InputWrapperAdapter; the list may be empty, since DOCUMENT
     * only requires the list itself to be non-null.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) =
        InputWrapperAdapter.toJson(writer, customScalarAdapters, this)

    override fun adapter(): Adapter<Data> = CreateContactsAdapter.obj()

    data class Data(val createContacts: CreateContacts?) : Mutation.Data

    /**
     * Both the list and its entries are nullable, so a reply such as [contact, null] fits this
     * type and callers must skip null slots.
     */
    data class CreateContacts(val contacts: List<Contact?>?)

    data class Contact(val __typename: String, val agentContact: AgentContact)

    companion object {
        const val OPERATION_ID = "716f7d8597bb2df4bff9b1d036569b5b155ba89e069d4090d2e01cf0d2dab74d"
        val OPERATION_NAME = "CreateContacts"
        val DOCUMENT = "mutation CreateContacts(\$input: [CreateContactInput]!) { createContacts(input: \$input) { contacts { __typename ...AgentContact } } }  fragment AgentContact on Contact { id firstName lastName hidden sources { sourceType } }"
    }
}
