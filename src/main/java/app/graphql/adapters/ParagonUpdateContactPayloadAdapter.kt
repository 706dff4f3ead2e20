/*
 * Maps the update-contact mutation's payload, which has a contact and a sync result, each a nested
 * object that may be null. fromJson reads them by name until selectName stops matching, and toJson
 * writes contact, then syncResult. Both go through buffered obj(true) wrappers so their inner
 * adapters can rewind over their own object.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.UpdateContactForParagonMutation

/**
 * Adapter for `UpdateContactForParagonMutation.UpdateContact`, reading the contact and the
 * result of the Paragon sync
 *
 */
object ParagonUpdateContactPayloadAdapter : Adapter<UpdateContactForParagonMutation.UpdateContact> {
  /**
   * The index of each name here must match the branches below: 0 is contact and 1 is syncResult.
   */
  private val RESPONSE_NAMES = listOf("contact", "syncResult")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactForParagonMutation.UpdateContact {
    var contact: UpdateContactForParagonMutation.Contact? = null
    var syncResult: UpdateContactForParagonMutation.SyncResult? = null

    // The order of keys in the response does not matter, since each pass matches whichever listed
    // name comes next.
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> {
          // obj(true) passes the same reader through to the inner adapter, so that adapter can
          // rewind or read fragments on this object.
          contact = ContactTypenameAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        }
        1 -> {
          syncResult = ContactDetailAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        }
        else -> break@loop
      }
    }

    // Either field may stay null when it is missing from the response, and no check is made.
    return UpdateContactForParagonMutation.UpdateContact(contact = contact, syncResult = syncResult)
  }

  /**
   * Both keys are always written, and nullable() puts JSON null where a field is null.
   */
  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: UpdateContactForParagonMutation.UpdateContact
  ) {
    writer.name("contact")
    // This write must use the same adapter chain as fromJson, so that data written here can be
    // read back.
    ContactTypenameAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.contact)
    writer.name("syncResult")
    ContactDetailAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.syncResult)
  }
}
