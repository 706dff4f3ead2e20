/*
 * Converts the createContact result of CreateContactForMatrixMutation. Its two fields are a
 * nullable contact, handled by ContactWrapperAdapter, and a nullable syncResult, handled by
 * ContactCreateResultAdapter. Both nested objects are read through obj(true), so each is buffered
 * before its adapter runs.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.CreateContactForMatrixMutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.nullable

object SyncResponseAdapter : Adapter<CreateContactForMatrixMutation.CreateContact> {
    /**
     * Index 0 selects contact and index 1 selects syncResult; the when branches below depend on
     * this order.
     */
    private val RESPONSE_NAMES = listOf("contact", "syncResult")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactForMatrixMutation.CreateContact {
        var contact: CreateContactForMatrixMutation.Contact? = null
        var syncResult: CreateContactForMatrixMutation.SyncResult? = null
        // Fields may arrive in either order, and a field the response omits simply stays null.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // Buffering with obj(true) is what lets ContactWrapperAdapter rewind to read its
                // fragment after pulling __typename.
                0 -> contact = ContactWrapperAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
                // A JSON null for syncResult yields null without calling
                // ContactCreateResultAdapter.
                1 -> syncResult = ContactCreateResultAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return CreateContactForMatrixMutation.CreateContact(
                contact = contact,
                syncResult = syncResult)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactForMatrixMutation.CreateContact) {
        writer.name("contact")
        ContactWrapperAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.contact)
        writer.name("syncResult")
        // The wrappers match fromJson, so a null contact or syncResult is written as JSON null
        // under its field name.
        ContactCreateResultAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.syncResult)
    }
}
