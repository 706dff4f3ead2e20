package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.MlsContactQuery
import t2.f_2

/**
 * Top-level data for the contact query; its only field is contact.
 */
object ContactResponseAdapter : Adapter<MlsContactQuery.Data> {
    private val RESPONSE_NAMES = listOf("contact")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MlsContactQuery.Data {
        // Remains null when the response has no contact field, and Data accepts that.
        var contact: MlsContactQuery.Contact? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> contact = Adapters.b(Adapters.c(ContactRefAdapter, true)).fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return MlsContactQuery.Data(
                contact = contact)
    }

    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters, value: MlsContactQuery.Data) {
        writer.m0("contact")
        // Uses the same adapter chain as fromJson, so written output reads back the same way.
        Adapters.b(Adapters.c(ContactRefAdapter, true)).toJson(writer, customScalarAdapters, value.contact)
    }
}
