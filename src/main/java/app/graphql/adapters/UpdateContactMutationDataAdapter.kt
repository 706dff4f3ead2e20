/*
 * Maps the data of the update-contact mutation, which holds only updateContact. Both directions
 * pass that field through UpdateContactPayloadAdapter, wrapped by obj(), which handles the nested
 * object's braces, and by nullable(), which maps JSON null to a null field.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.UpdateContactMutation
import com.apollographql.apollo3.api.json.JsonWriter

object UpdateContactMutationDataAdapter : Adapter<UpdateContactMutation.Data> {

    /**
     * Position 0 is updateContact, the only branch fromJson matches.
     */
    private val RESPONSE_NAMES = listOf("updateContact")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactMutation.Data {
        var updateContact: UpdateContactMutation.UpdateContact? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // If the field is absent or null, the result is Data with a null updateContact
                // rather than an error.
                0 -> updateContact = UpdateContactPayloadAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return UpdateContactMutation.Data(
            updateContact
        )
    }

    /**
     * The key is always written, with JSON null when updateContact is null.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateContactMutation.Data) {
        writer.name("updateContact")
        // Writing uses the same nullable object adapter as reading, so a serialized result can be
        // read back unchanged.
        UpdateContactPayloadAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.updateContact)
    }
}
