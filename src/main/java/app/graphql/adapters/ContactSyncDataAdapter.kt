/*
 * Converts the createContact result of CreateContactForParagonMutation to and from JSON; it is an
 * object with two nullable children, contact and syncResult. Each child goes through its own
 * adapter wrapped in obj(true), which reads the child object in full before the inner adapter
 * runs, so an adapter that rewinds can read it twice. Either key may be missing or null and the
 * result still builds.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.CreateContactForParagonMutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.nullable

object ContactSyncDataAdapter : Adapter<CreateContactForParagonMutation.CreateContact> {
    private val RESPONSE_NAMES = listOf("contact", "syncResult")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): CreateContactForParagonMutation.CreateContact {
        var contact: CreateContactForParagonMutation.Contact? = null
        var syncResult: CreateContactForParagonMutation.SyncResult? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // ContactDataAdapter calls rewind() on the reader it receives, which is why this
                // wrapper is buffered.
                0 -> contact = ContactDataAdapter.obj(true).nullable()
                    .fromJson(reader, customScalarAdapters)

                // This is also buffered (true) for ParagonCreateContactSyncResultAdapter.
                1 -> syncResult = ParagonCreateContactSyncResultAdapter.obj(true).nullable()
                    .fromJson(reader, customScalarAdapters)

                else -> break
            }
        }
        return CreateContactForParagonMutation.CreateContact(
            contact,
            syncResult
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: CreateContactForParagonMutation.CreateContact
    ) {
        // Both names are written even when the value is null; nullable() then emits a JSON null.
        writer.name("contact")
        ContactDataAdapter.obj(true).nullable()
            .toJson(writer, customScalarAdapters, value.contact)
        writer.name("syncResult")
        ParagonCreateContactSyncResultAdapter.obj(true).nullable()
            .toJson(writer, customScalarAdapters, value.syncResult)
    }
}
