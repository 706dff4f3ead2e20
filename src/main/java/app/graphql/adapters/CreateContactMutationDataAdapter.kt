/*
 * Converts the root data of CreateContactMutation. fromJson loops over the object's keys and
 * returns Data from inside the loop once selectName yields no listed name. toJson writes
 * "createContact" back through the same nullable obj() chain.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.CreateContactMutation

/**
 * The mutation's root data has one nullable "createContact" field.
 */
object CreateContactMutationDataAdapter : Adapter<CreateContactMutation.Data> {
    private val RESPONSE_NAMES = listOf("createContact")
    const val STABLE_FLAGS = 8
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactMutation.Data {
        // Holds the last "createContact" value read, so a later duplicate key replaces an earlier
        // one.
        var createContact: CreateContactMutation.CreateContact? = null
        // When "createContact" is missing or null the Data still gets built, holding null.
        while (true) when (reader.selectName(RESPONSE_NAMES)) {
            // ContactFieldAdapter is wrapped with obj() and nullable() here, so a JSON null never
            // reaches its fromJson.
            0 -> createContact = ContactFieldAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
            else -> return CreateContactMutation.Data(createContact)
        }
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactMutation.Data) {
        writer.name("createContact")
        // A null createContact is written as "createContact":null rather than being left out.
        ContactFieldAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.createContact)
    }
}
