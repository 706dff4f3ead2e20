/*
 * Reads and writes the UpdateContact payload of UpdateContactMutation, whose single contact field
 * is handed to UpdateContactContactAdapter. Both directions use obj(true).nullable(), so a null or
 * absent contact gives a null value, and a present one passes through the buffered object reader.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.UpdateContactMutation
import com.apollographql.apollo3.api.json.JsonWriter

object UpdateContactPayloadAdapter : Adapter<UpdateContactMutation.UpdateContact> {

    private val RESPONSE_NAMES = listOf("contact")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactMutation.UpdateContact {
        var contact: UpdateContactMutation.Contact? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // obj(true) buffers the contact object, which UpdateContactContactAdapter needs so that it can
                // rewind for its fragment fields.
                0 -> contact = UpdateContactContactAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return UpdateContactMutation.UpdateContact(
            contact
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateContactMutation.UpdateContact) {
        writer.name("contact")
        // Writing uses the same obj(true) wrapper as reading, so the contact's fields round-trip
        // through the same adapter; a null contact is written as JSON null.
        UpdateContactContactAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.contact)
    }
}
