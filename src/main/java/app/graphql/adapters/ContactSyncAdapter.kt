/*
 * Maps the updateContact result of the contact-update mutation to and from JSON, holding a
 * nullable contact and a nullable syncResult. Each field goes to its own adapter in buffered,
 * nullable form, and reading and writing use the same two keys.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.UpdateContactForIresMutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.nullable

object ContactSyncAdapter : Adapter<UpdateContactForIresMutation.UpdateContact> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            UpdateContactForIresMutation.UpdateContact {
        var _contact: UpdateContactForIresMutation.Contact? = null
        var _syncResult: UpdateContactForIresMutation.SyncResult? = null
        while(true) {
            // The index is the position in FIELD_NAMES, so 0 is contact and 1 is syncResult; keys
            // may arrive in either order, and a missing one leaves its value null.
            when (reader.selectName(FIELD_NAMES)) {
                0 -> _contact = IresUpdateContactContactAdapter.obj(true).nullable().fromJson(reader,
                        customScalarAdapters)
                1 -> _syncResult = UpdatedContactAdapter.obj(true).nullable().fromJson(reader,
                        customScalarAdapters)
                else -> break
            }
        }
        return UpdateContactForIresMutation.UpdateContact(
            contact = _contact,
            syncResult = _syncResult
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            value: UpdateContactForIresMutation.UpdateContact) {
        // Both keys are always written, with JSON null for an absent value, in the order contact
        // then syncResult.
        writer.name("contact")
        IresUpdateContactContactAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.contact)
        writer.name("syncResult")
        UpdatedContactAdapter.obj(true).nullable().toJson(writer, customScalarAdapters,
                value.syncResult)
    }

    private val FIELD_NAMES = listOf("contact", "syncResult")
}
