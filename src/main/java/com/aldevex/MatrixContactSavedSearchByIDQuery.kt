/*
 * Describes a GraphQL query that lists saved-search uids for one contact and passes a username and
 * password in its sync argument. The five constructor values are the query's variables.
 * serializeVariables() gives the whole query to ContactCreateInputAdapter to write them, and
 * adapter() parses the reply through ContactSavedSearchDataAdapter into Data. equals() and
 * hashCode() cover all five values, so two queries match only when every variable matches.
 */
package com.aldevex

import app.graphql.adapters.ContactCreateInputAdapter
import app.graphql.adapters.ContactSavedSearchDataAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Query
import java.io.IOException
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

class MatrixContactSavedSearchByIDQuery(
    val contactId: String,
    val sourceType: String,
    val refId: String,
    val matrixUsername: String,
    val matrixPassword: String,
) : Query<MatrixContactSavedSearchByIDQuery.Data> {
    override fun id(): String = "c4708b38fb6a4db09fa1f38e639e2206f2020001989fb8832ecdfa760198b8a5"

    override fun document(): String = OPERATION_DOCUMENT

    override fun name(): String = "MatrixContactSavedSearchByID"

    // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
    override fun rootField(): CompiledField =
        CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

    @Throws(IOException::class)
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        ContactCreateInputAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun adapter(): Adapter<Data> = ContactSavedSearchDataAdapter.obj()

    override fun equals(other: Any?): Boolean {
        // A same-reference check returns early. Otherwise the other object must be this class and
        // match on each of the five strings, checked in declaration order.
        if (this === other) return true

        if (other !is MatrixContactSavedSearchByIDQuery) return false
        if (contactId != other.contactId) return false
        if (sourceType != other.sourceType) return false
        if (refId != other.refId) return false
        if (matrixUsername != other.matrixUsername) return false
        if (matrixPassword != other.matrixPassword) return false

        return true
    }

    override fun hashCode(): Int {
        // This is a 31-multiplier fold over the same five fields that equals() compares, in
        // declaration order. For example, if every field hashed to 1, result would go 1, 32, 993,
        // 30784, 954305.
        var result = contactId.hashCode()
        result = 31 * result + sourceType.hashCode()
        result = 31 * result + refId.hashCode()
        result = 31 * result + matrixUsername.hashCode()
        result = 31 * result + matrixPassword.hashCode()
        return result
    }

    override fun toString(): String = "MatrixContactSavedSearchByIDQuery(" +
            "contactId=$contactId," +
            " sourceType=$sourceType," +
            " refId=$refId," +
            " matrixUsername=$matrixUsername," +
            " matrixPassword=$matrixPassword)"

    /**
     * contactSavedSearch is non-null, but its list and each entry in that list may be null.
     */
    data class Data(
        val contactSavedSearch: ContactSavedSearch,
    ) : Query.Data

    data class ContactSavedSearch(
        val list: kotlin.collections.List<List?>?,
    )

    /**
     * The nested type is named List, which shadows Kotlin's List inside this class. That is why
     * ContactSavedSearch spells out kotlin.collections.List for the outer collection.
     */
    data class List(
        val uid: String?,
    )

    companion object {
        /**
         * Each ${'$'} produces a literal dollar sign, so the GraphQL variable names are not read
         * as Kotlin templates. Pagination is fixed at first: 75 in the text, so no variable can
         * request more than 75 entries.
         */
        val OPERATION_DOCUMENT: String
            get() = "query MatrixContactSavedSearchByID(${'$'}contactId: ID!, ${'$'}sourceType: String!, ${'$'}refId: ID!, ${'$'}matrixUsername: String!, ${'$'}matrixPassword: String!) { contactSavedSearch(contactId: ${'$'}contactId, sourceType: ${'$'}sourceType, refId: ${'$'}refId, pagination: { first: 75 } , sync: { matrix: { username: ${'$'}matrixUsername password: ${'$'}matrixPassword }  } ) { list { uid } } }"
    }
}
