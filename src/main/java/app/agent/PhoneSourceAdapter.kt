/*
 * Converts one phone number entry of a contact detail between JSON and
 * AgentContactDetail.ContactPhoneNumber. It handles only the six fields of an object that its
 * caller opens and closes, as UserProfileAdapter does through obj() for each contactPhoneNumbers
 * element. fromJson collects each value as its key is met and builds the entry after the last
 * known key. toJson writes all six keys in the same order as FIELD_NAMES.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object PhoneSourceAdapter: Adapter<AgentContactDetail.ContactPhoneNumber> {
    /**
     * The position of each name is the number checked in fromJson, so this list and the when
     * branches must change together.
     */
    private val FIELD_NAMES: List<String> = listOf("id", "editable", "fieldName", "phoneNumber", "sourceType", "refId")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentContactDetail.ContactPhoneNumber {
        var id: String? = null
        var editable: Boolean? = null
        var fieldName: String? = null
        var phoneNumber: String? = null
        var sourceType: String? = null
        var refId: String? = null
        loop@ do {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> editable = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
                2 -> fieldName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                3 -> phoneNumber = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                4 -> sourceType = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                5 -> refId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        } while (true)
        // Arguments are positional, so fieldName and phoneNumber must stay in the order the
        // constructor declares them; swapping them would compile, since both are String?, and
        // silently exchange the two values.
        return AgentContactDetail.ContactPhoneNumber(id, editable, fieldName, phoneNumber, sourceType, refId)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentContactDetail.ContactPhoneNumber) {
        writer.name("id")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("editable")
        NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.editable)
        writer.name("fieldName")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.fieldName)
        writer.name("phoneNumber")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.phoneNumber)
        writer.name("sourceType")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
        writer.name("refId")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.refId)
    }
}
