/*
 * Converts the createContacts payload of CreateContactsMutation, whose only field is the contacts
 * list. The chain obj(true).nullable().list().nullable() means each element is buffered as an
 * object, each element may be null, the elements are collected into a list, and the whole list may
 * be null too. toJson uses the identical chain, so its output reads back the same way.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.CreateContactsMutation

/**
 * Reads the createContacts result, a nullable list of contacts whose entries may also be null.
 */
object CreateContactsPayloadAdapter : Adapter<CreateContactsMutation.CreateContacts> {
    private val RESPONSE_NAMES = listOf("contacts")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactsMutation.CreateContacts {
        var contacts: List<CreateContactsMutation.Contact?>? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // obj(true) is used because each contact object carries __typename that its
                // adapter reads before rewinding.
                0 -> contacts = ContactsItemAdapter.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // When the key is missing, contacts stays null and is returned that way instead of
        // failing.
        return CreateContactsMutation.CreateContacts(
            contacts = contacts
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactsMutation.CreateContacts) {
        writer.name("contacts")
        // For example, contacts = listOf(null) is written as "contacts":[null], and a null list is
        // written as "contacts":null.
        ContactsItemAdapter.obj(true).nullable().list().nullable().toJson(writer, customScalarAdapters, value.contacts)
    }
}
