/*
 * Reads and writes the syncResult object of the update-contact mutation. The loop reads __typename
 * first, then the same JSON object is handed to ContactSyncResultAdapter, whose result is stored
 * next to the type name.
 */
package app.graphql.adapters

import app.agent.ContactSyncResultAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.UpdateContactForParagonMutation

object ContactDetailAdapter : Adapter<UpdateContactForParagonMutation.SyncResult> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactForParagonMutation.SyncResult {
        var typename: String? = null
        // selectName returns 0 when __typename is found and -1 once the object has no more
        // matching keys, which ends the loop. Other keys are skipped.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // rewind so the fragment adapter reads the same object
        reader.rewind()
        // Because the reader was rewound, the fragment adapter sees every key of the object,
        // including those the loop skipped.
        val contactSyncResult = ContactSyncResultAdapter.fromJson(reader, customScalarAdapters)
        // The !! throws NullPointerException when the response has no __typename.
        return UpdateContactForParagonMutation.SyncResult(
        __typename = typename!!,
        contactSyncResult = contactSyncResult
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateContactForParagonMutation.SyncResult) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // The fragment's fields go into the same object as __typename, with no nested object of
        // their own, mirroring how fromJson read them.
        ContactSyncResultAdapter.toJson(writer, customScalarAdapters, value.contactSyncResult)
    }
}
