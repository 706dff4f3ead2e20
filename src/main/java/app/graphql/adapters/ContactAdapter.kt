/*
 * Converts the data of the contact-detail query between JSON and its Data class, a single nullable
 * "contact" object handed to ParagonContactDetailContactAdapter in both directions. fromJson and
 * toJson mirror each other and share the FIELD_NAMES key list.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.DetailForParagonContactIdQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.nullable

object ContactAdapter : Adapter<DetailForParagonContactIdQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            DetailForParagonContactIdQuery.Data {
        var _contact: DetailForParagonContactIdQuery.Contact? = null
        // Reads keys until selectName returns an index outside FIELD_NAMES; if "contact" never
        // appears, contact stays null.
        while(true) {
            when (reader.selectName(FIELD_NAMES)) {
                // A JSON null yields a null contact; a non-null object is read with
                // ParagonContactDetailContactAdapter in buffered mode.
                0 -> _contact = ParagonContactDetailContactAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return DetailForParagonContactIdQuery.Data(
            contact = _contact
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            value: DetailForParagonContactIdQuery.Data) {
        // Only the key is written here, so the caller must already have opened the enclosing JSON
        // object.
        writer.name("contact")
        ParagonContactDetailContactAdapter.obj(true).nullable().toJson(writer, customScalarAdapters,
                value.contact)
    }

    private val FIELD_NAMES = listOf("contact")
}
