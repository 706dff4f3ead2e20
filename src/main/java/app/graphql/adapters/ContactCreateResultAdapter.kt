/*
 * Reads and writes CreateContactForMatrixMutation.SyncResult, which pairs a __typename with
 * fragment fields that ContactSyncResultAdapter handles. The fragment adapter sees the whole
 * object again after the reader is rewound, so the reader must support rewind. On output, the
 * fragment fields land in the same object as __typename.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.CreateContactForMatrixMutation
import app.agent.ContactSyncResultAdapter

object ContactCreateResultAdapter : Adapter<CreateContactForMatrixMutation.SyncResult> {
    private val FIELD_NAMES: kotlin.collections.List<String> = listOf("__typename")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactForMatrixMutation.SyncResult {
        var typename: String? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Read the same object again for the fragment fields
        reader.rewind()
        val contactSyncResult =
                ContactSyncResultAdapter.fromJson(reader, customScalarAdapters)
        // typename!! makes __typename mandatory: an object without it throws a
        // NullPointerException instead of yielding a SyncResult.
        return CreateContactForMatrixMutation.SyncResult(
                __typename = typename!!,
                contactSyncResult = contactSyncResult
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactForMatrixMutation.SyncResult) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // There is no obj() wrapper here, so ContactSyncResultAdapter writes its fields directly
        // into the object the caller already opened, right after __typename.
        ContactSyncResultAdapter.toJson(writer, customScalarAdapters, value.contactSyncResult)
    }
}
