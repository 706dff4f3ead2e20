/*
 * Maps the sync result of the create-contact mutation, a __typename next to the fields of the
 * contact-sync fragment in one JSON object. fromJson gathers the type name, rewinds so
 * ContactSyncResultAdapter can read the same object from its start, and pairs the two. toJson
 * writes the type name and then the fragment's fields into the object the caller opened.
 */
package app.graphql.adapters

import app.agent.ContactSyncResultAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.CreateContactForParagonMutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter

object ParagonCreateContactSyncResultAdapter : Adapter<CreateContactForParagonMutation.SyncResult> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            CreateContactForParagonMutation.SyncResult {
        var typename: String? = null
        while(true) {
            // Only __typename is collected on this pass; other keys end the loop.
            when (reader.selectName(FIELD_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Go back to the start of the object so the fragment adapter reads its own fields
        reader.rewind()
        // The rewind must come before this call, or the fragment adapter would start mid-object
        // and miss fields.
        val contactSyncResult = ContactSyncResultAdapter.fromJson(reader, customScalarAdapters)
        // typename!! turns a missing __typename into a NullPointerException, raised only after the
        // fragment has already been read.
        return CreateContactForParagonMutation.SyncResult(
            __typename = typename!!,
            contactSyncResult = contactSyncResult
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            value: CreateContactForParagonMutation.SyncResult) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // The fragment writes its own fields into the same object after __typename.
        ContactSyncResultAdapter.toJson(writer, customScalarAdapters, value.contactSyncResult)
    }

    /**
     * With one entry, selectName returns 0 only for __typename.
     */
    private val FIELD_NAMES = listOf("__typename")
}
