/*
 * Converts the top-level Data of UpdateContactForIresMutation, which holds one nullable field,
 * updateContact, read and written by ContactSyncAdapter inside obj() and nullable(). Reading walks
 * the field names until selectName gives anything but 0, then builds Data from what it found.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.UpdateContactForIresMutation.Data
import com.aldevex.UpdateContactForIresMutation.UpdateContact
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.nullable

object UpdateContactDataAdapter : Adapter<Data> {
    private val RESPONSE_NAMES = listOf("updateContact")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Data {
        // Stays null when updateContact is missing or JSON null, and Data is built with it either
        // way.
        var updateContact: UpdateContact? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // This field is wrapped in IntAdapter, and the result may stay null, which Data
                // accepts.
                0 -> updateContact = ContactSyncAdapter.obj().nullable()
                    .fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return Data(updateContact)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Data) {
        // The name is written even for a null value, which nullable() emits as JSON null.
        writer.name("updateContact")
        ContactSyncAdapter.obj().nullable()
            .toJson(writer, customScalarAdapters, value.updateContact)
    }
}
