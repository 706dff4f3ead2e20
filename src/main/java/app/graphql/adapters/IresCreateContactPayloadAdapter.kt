/*
 * Converts the createContact payload of CreateContactForIresMutation, which holds a contact and a
 * syncResult. fromJson walks the keys with selectName and sends each one, by its index in
 * RESPONSE_NAMES, to ContactFieldsAdapter or TypedNodeAdapter. toJson writes both keys in that
 * order. RESPONSE_NAMES is declared after the methods, but it is initialised together with the
 * object, before either method can run.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.CreateContactForIresMutation
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Reads the create-contact payload. Either field may be null or missing, and each one leads to its
 * own adapter.
 */
object IresCreateContactPayloadAdapter: Adapter<CreateContactForIresMutation.CreateContact> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactForIresMutation.CreateContact {
        // Both fields start null and stay null when their key is missing, so a response holding
        // only one of the keys still yields a payload.
        var contact: CreateContactForIresMutation.Contact? = null
        var syncResult: CreateContactForIresMutation.SyncResult? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // obj(true) builds the nested object in buffered mode, which lets
                // ContactFieldsAdapter rewind for its fragment read.
                0 -> contact = ContactFieldsAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
                // Buffered for the same reason, since TypedNodeAdapter may rewind too.
                1 -> syncResult = TypedNodeAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // For example, {"contact": null, "syncResult": {...}} gives a payload with a null contact
        // and a syncResult read by TypedNodeAdapter.
        return CreateContactForIresMutation.CreateContact(
            contact = contact,
            syncResult = syncResult
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactForIresMutation.CreateContact) {
        // Field order follows RESPONSE_NAMES, where selectName index 0 is "contact" and index 1 is
        // "syncResult".
        writer.name("contact")
        ContactFieldsAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.contact)
        writer.name("syncResult")
        TypedNodeAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.syncResult)
    }

    private val RESPONSE_NAMES: List<String> = listOf("contact", "syncResult")
}
