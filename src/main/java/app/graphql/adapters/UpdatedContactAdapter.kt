/*
 * Reads and writes the sync result of UpdateContactForIresMutation: __typename plus the fields
 * ContactSyncResultAdapter handles, all in one JSON object. fromJson reads __typename, rewinds to
 * the start of the object and hands the same reader to ContactSyncResultAdapter. toJson writes
 * __typename, then lets ContactSyncResultAdapter write into the same open object.
 */
package app.graphql.adapters

import app.agent.ContactSyncResultAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.UpdateContactForIresMutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter

object UpdatedContactAdapter : Adapter<UpdateContactForIresMutation.SyncResult> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactForIresMutation.SyncResult {
        // Filled only in the first pass; without a __typename key, the typename!! in the
        // constructor call throws a NullPointerException.
        var typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // the fragment fields are read from the same object
        reader.rewind()
        // This must follow reader.rewind(), and the reader must be buffered so the fields can be read
        // a second time.
        val contactSyncResult = ContactSyncResultAdapter.fromJson(reader, customScalarAdapters)
        return UpdateContactForIresMutation.SyncResult(
            __typename = typename!!,
            contactSyncResult
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: UpdateContactForIresMutation.SyncResult
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // Called directly rather than through obj(), so no nested object is opened for the
        // fragment fields.
        ContactSyncResultAdapter.toJson(writer, customScalarAdapters, value.contactSyncResult)
    }
}
