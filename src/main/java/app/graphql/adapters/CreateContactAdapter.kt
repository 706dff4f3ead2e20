/*
 * Turns the create-contact mutation's data into its Data class and back; the only field,
 * createContact, is read and written through ContactSyncDataAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.CreateContactForParagonMutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.nullable

object CreateContactAdapter : Adapter<CreateContactForParagonMutation.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            CreateContactForParagonMutation.Data {
        var _createContact: CreateContactForParagonMutation.CreateContact? = null
        while(true) {
            when (reader.selectName(FIELD_NAMES)) {
                // Unlike the neighbouring adapters, obj() is used here without buffering, so the
                // nested adapter gets the reader as is; a JSON null gives a null createContact.
                0 -> _createContact = ContactSyncDataAdapter.obj().nullable().fromJson(reader,
                        customScalarAdapters)
                else -> break
            }
        }
        return CreateContactForParagonMutation.Data(
            createContact = _createContact
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            value: CreateContactForParagonMutation.Data) {
        // The key is written even when createContact is null, producing an explicit JSON null.
        writer.name("createContact")
        ContactSyncDataAdapter.obj().nullable().toJson(writer, customScalarAdapters,
                value.createContact)
    }

    private val FIELD_NAMES = listOf("createContact")
}
