/*
 * Reads and writes the payload of the contact-update mutation, which has two optional objects: the
 * updated contact and a sync result. Each is parsed by its own adapter through obj(true), which
 * buffers that object before parsing it.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.UpdateContactForMatrixMutation

object SyncContactDataAdapter : Adapter<UpdateContactForMatrixMutation.UpdateContact> {
    /**
     * selectName yields 0 for contact and 1 for syncResult, matching the when branches below.
     */
    private val RESPONSE_NAMES = listOf("contact", "syncResult")
    const val STABLE_FLAGS = 8
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactForMatrixMutation.UpdateContact {
        var contact: UpdateContactForMatrixMutation.Contact? = null
        var syncResult: UpdateContactForMatrixMutation.SyncResult? = null
        // Either field may be absent or null and then stays null; the result is built once
        // selectName reports no further listed name.
        while (true) when (reader.selectName(RESPONSE_NAMES)) {
            0 -> contact = TypedWrapperAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
            1 -> syncResult = SyncResultAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
            else -> return UpdateContactForMatrixMutation.UpdateContact(contact, syncResult)
        }
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateContactForMatrixMutation.UpdateContact) {
        writer.name("contact")
        TypedWrapperAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.contact)
        writer.name("syncResult")
        SyncResultAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.syncResult)
    }
}
