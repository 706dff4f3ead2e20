/*
 * Converts the data of CreateContactForMatrixMutation. Its single createContact field is a
 * nullable object, and SyncResponseAdapter handles reading and writing it.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.CreateContactForMatrixMutation

object CreateContactDataAdapter : Adapter<CreateContactForMatrixMutation.Data> {
    private val FIELD_NAMES: kotlin.collections.List<String> = listOf("createContact")
    /**
     * When selectName returns any index other than 0, the loop ends. If createContact was never
     * seen or was JSON null, the resulting Data holds null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactForMatrixMutation.Data {
        var createContact: CreateContactForMatrixMutation.CreateContact? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> createContact = SyncResponseAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return CreateContactForMatrixMutation.Data(
            createContact = createContact
        )
    }

    /**
     * createContact is always written, as a JSON null when the mutation returned no object.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactForMatrixMutation.Data) {
        writer.name("createContact")
        SyncResponseAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.createContact)
    }
}
