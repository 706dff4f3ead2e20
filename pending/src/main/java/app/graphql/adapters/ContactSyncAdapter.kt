package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.UpdateContactForIresMutation
import t2.f_2

object ContactSyncAdapter : Adapter<UpdateContactForIresMutation.UpdateContact> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            UpdateContactForIresMutation.UpdateContact {
        var _contact: UpdateContactForIresMutation.Contact? = null
        var _syncResult: UpdateContactForIresMutation.SyncResult? = null
        while(true) {
            when (reader.selectName(FIELD_NAMES)) {
                // The index here must match the position of "contact" in FIELD_NAMES.
                0 -> _contact = Adapters.nullable(Adapters.obj(ContactRefAdapter2, true)).fromJson(reader,
                        customScalarAdapters)
                // Index 1 maps to "syncResult"; reordering FIELD_NAMES without updating these
                // branches would swap the two fields.
                1 -> _syncResult = Adapters.nullable(Adapters.obj(UpdatedContactAdapter, true)).fromJson(reader,
                        customScalarAdapters)
                else -> break
            }
        }
        // Either field may be absent or null in the JSON; both then stay null.
        return UpdateContactForIresMutation.UpdateContact(
            contact = _contact,
            syncResult = _syncResult
        )
    }

    /**
     * Both keys are always written, with explicit nulls when the values are missing.
     */
    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters,
            value: UpdateContactForIresMutation.UpdateContact) {
        writer.m0("contact")
        Adapters.nullable(Adapters.obj(ContactRefAdapter2, true)).toJson(writer, customScalarAdapters, value.contact)
        writer.m0("syncResult")
        Adapters.nullable(Adapters.obj(UpdatedContactAdapter, true)).toJson(writer, customScalarAdapters,
                value.syncResult)
    }

    private val FIELD_NAMES = listOf("contact", "syncResult")
}
