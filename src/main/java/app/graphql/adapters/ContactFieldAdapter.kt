/*
 * Reads and writes the payload of the create-contact mutation, whose single field holds an
 * optional contact object.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.CreateContactMutation

object ContactFieldAdapter : Adapter<CreateContactMutation.CreateContact> {
    private val RESPONSE_NAMES = listOf("contact")
    const val STABLE_FLAGS = 8
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactMutation.CreateContact {
        // Stays null when the key is absent, and the result is built from it without a check, so a
        // reply without contact still parses.
        var contact: CreateContactMutation.Contact? = null
        while (true) when (reader.selectName(RESPONSE_NAMES)) {
            // obj(true) buffers the contact object so its adapter can rewind over it, and
            // nullable() turns a JSON null into a null contact.
            0 -> contact = ContactTypedAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
            else -> return CreateContactMutation.CreateContact(contact)
        }
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactMutation.CreateContact) {
        writer.name("contact")
        ContactTypedAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.contact)
    }
}
