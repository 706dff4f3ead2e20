/*
 * Handles the top-level data of the update-contact mutation. Its single key, updateContact, is
 * read and written through ParagonUpdateContactPayloadAdapter as a nullable nested object.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.UpdateContactForParagonMutation

object UpdateContactAdapter : Adapter<UpdateContactForParagonMutation.Data> {
    private val RESPONSE_NAMES = listOf("updateContact")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactForParagonMutation.Data {
        var updateContact: UpdateContactForParagonMutation.UpdateContact? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // nullable() passes a JSON null through as null, and any object is handed to the
                // payload adapter wrapped by obj().
                0 -> updateContact = ParagonUpdateContactPayloadAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // There is no !! here: if updateContact is null or missing, Data is still built with a
        // null field.
        return UpdateContactForParagonMutation.Data(
            updateContact = updateContact
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateContactForParagonMutation.Data) {
        writer.name("updateContact")
        // A null updateContact is written as an explicit JSON null rather than left out.
        ParagonUpdateContactPayloadAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.updateContact)
    }
}
