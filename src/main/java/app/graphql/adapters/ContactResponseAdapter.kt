/*
 * Maps the query's top-level data object, which has one nullable contact field, to and from
 * DetailForIresContactIdQuery.Data, and hands the contact itself to ContactRefAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.DetailForIresContactIdQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.nullable

object ContactResponseAdapter : Adapter<DetailForIresContactIdQuery.Data> {
    private val RESPONSE_NAMES = listOf("contact")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DetailForIresContactIdQuery.Data {
        var contact: DetailForIresContactIdQuery.Contact? = null
        // If "contact" never appears in the response, contact stays null, just as with an explicit
        // JSON null.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // obj(true) buffers the contact object so ContactRefAdapter can rewind and read it
                // a second time; a JSON null yields a null contact without calling
                // ContactRefAdapter.
                0 -> contact = ContactRefAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return DetailForIresContactIdQuery.Data(
                contact = contact)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DetailForIresContactIdQuery.Data) {
        writer.name("contact")
        // Writes JSON null when value.contact is null, and otherwise an object filled by
        // ContactRefAdapter.
        ContactRefAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.contact)
    }
}
