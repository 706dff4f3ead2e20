/*
 * Maps one email address entry of a contact detail between JSON and
 * AgentContactDetail.ContactEmailAddress, reading and writing only the six fields inside an object
 * its caller opens and closes. UserProfileAdapter reaches it through obj(), nullable() and list()
 * for each element of contactEmailAddresses. fromJson fills locals in whatever order the keys
 * arrive and stops when the reader reports no further known field. toJson emits every key, nulls
 * included, in list order.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object EmailSourceAdapter: Adapter<AgentContactDetail.ContactEmailAddress> {
    /**
     * The index order here differs from PhoneSourceAdapter, where fieldName is 2 and the number is
     * 3; each adapter's when branches follow its own list, so copy changes between them with care.
     */
    private val FIELD_NAMES: List<String> = listOf("id", "editable", "emailAddress", "fieldName", "sourceType", "refId")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentContactDetail.ContactEmailAddress {
        var id: String? = null
        var editable: Boolean? = null
        var emailAddress: String? = null
        var fieldName: String? = null
        var sourceType: String? = null
        var refId: String? = null
        loop@ do {
            // selectName yields -1 once no field from FIELD_NAMES remains, which ends the loop; a
            // missing key leaves its value null.
            when (reader.selectName(FIELD_NAMES)) {
                0 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> editable = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
                2 -> emailAddress = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                3 -> fieldName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                4 -> sourceType = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                5 -> refId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        } while (true)
        return AgentContactDetail.ContactEmailAddress(id, editable, emailAddress, fieldName, sourceType, refId)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentContactDetail.ContactEmailAddress) {
        writer.name("id")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("editable")
        NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.editable)
        writer.name("emailAddress")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.emailAddress)
        writer.name("fieldName")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.fieldName)
        writer.name("sourceType")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
        writer.name("refId")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.refId)
    }
}
