/*
 * Describes a GraphQL mutation that creates one contact, for the Apollo Kotlin runtime. Apollo
 * builds the request from document(), id() and name(), calls serializeVariables to write the
 * input, and decodes the reply through adapter() into the nested Data, CreateContact and Contact
 * classes, whose shape follows the selection in DOCUMENT. Apart from input, every method returns
 * fixed values, so instances differ only by the contact being created.
 */
package com.aldevex

import app.graphql.adapters.CreateContactMutationDataAdapter
import app.graphql.adapters.CreateContactInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.agent.AgentContactDetail
import input.CreateContactInput
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

data class CreateContactMutation(val input: CreateContactInput) : Mutation<CreateContactMutation.Data> {
    override fun document() = DOCUMENT

    override fun id() = OPERATION_ID

    override fun name() = OPERATION_NAME

    // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
    override fun rootField(): CompiledField =
        CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Mutation").build()).build()

    /**
     * Hands the whole operation, not just input, to CreateContactInputAdapter; DOCUMENT declares a
     * non-null $input variable, so what gets written here has to supply it.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) =
        CreateContactInputAdapter.toJson(writer, customScalarAdapters, this)

    override fun adapter(): Adapter<Data> = CreateContactMutationDataAdapter.obj()

    /**
     * Both levels are nullable, so a reply with createContact or contact set to null still fits
     * this type, and callers must check before reading the detail.
     */
    data class Data(val createContact: CreateContact?) : Mutation.Data

    data class CreateContact(val contact: Contact?)

    /**
     * __typename is requested next to the fragment spread in DOCUMENT, and agentContactDetail
     * holds the AgentContactDetail fragment selected there.
     */
    data class Contact(val __typename: String, val agentContactDetail: AgentContactDetail)

    companion object {
        const val OPERATION_ID = "a725ef4d88a5316d2310475f3c62720a1e712233e48e8d0d4484467b107757a9"
        val OPERATION_NAME = "CreateContact"
        /**
         * Changing this text changes what the server returns, so Data, Contact and the adapters
         * have to be kept in step with it.
         */
        val DOCUMENT = "mutation CreateContact(\$input: CreateContactInput!) { createContact(input: \$input) { contact { __typename ...AgentContactDetail } } }  fragment AgentContactDetail on Contact { id firstName lastName hidden photoUrl notes activeSince sources { sourceType } contactPhoneNumbers: phoneNumbers { id editable fieldName phoneNumber sourceType refId } contactEmailAddresses: emailAddresses { id editable emailAddress fieldName sourceType refId } savedListings { name sourceType listings { mlsNumber uid } } savedSearches { name refId sourceType criteriaDescription } }"
    }
}
