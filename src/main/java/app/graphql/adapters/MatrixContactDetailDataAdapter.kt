/*
 * Converts the root data of DetailForMatrixContactIdQuery, whose one field, contact, is handled by
 * ContactSummaryAdapter. fromJson matches keys against FIELD_NAMES and reads the contact through a
 * buffered, nullable obj wrapper. toJson writes the key and value back through the same wrapper.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.DetailForMatrixContactIdQuery

/**
 * Maps the data of DetailForMatrixContactIdQuery. The contact field is nullable, so a contact that
 * is not found gives null data.
 */
object MatrixContactDetailDataAdapter : Adapter<DetailForMatrixContactIdQuery.Data> {
    private val FIELD_NAMES: kotlin.collections.List<String> = listOf("contact")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DetailForMatrixContactIdQuery.Data {
        // Left null both when the "contact" key is missing and when its value is JSON null, and
        // either way Data is built with a null contact.
        var contact: DetailForMatrixContactIdQuery.Contact? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                // obj(true) buffers the nested object, which is what lets ContactSummaryAdapter
                // rewind and read it a second time.
                0 -> contact = ContactSummaryAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return DetailForMatrixContactIdQuery.Data(
                contact = contact
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DetailForMatrixContactIdQuery.Data) {
        // A null contact is written as "contact":null instead of the key being left out.
        writer.name("contact")
        // Writing uses the same obj(true) wrapper as reading, so the output has the same shape.
        ContactSummaryAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.contact)
    }
}
