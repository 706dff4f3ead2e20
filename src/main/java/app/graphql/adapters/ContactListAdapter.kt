/*
 * Maps the contacts object of the lead-contacts query, whose only key is list, to and from the
 * Contacts value. Each element is handled by TypenameFragmentAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactFromLeadForParagonAgentIdQuery

object ContactListAdapter : Adapter<ContactFromLeadForParagonAgentIdQuery.Contacts> {
    private val RESPONSE_NAMES = listOf("list")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadForParagonAgentIdQuery.Contacts {
        var list: List<ContactFromLeadForParagonAgentIdQuery.ContactListItem?>? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // The adapter chain reads from the inside out: obj(true) buffers each element so
                // the element adapter can read it more than once, nullable() allows null elements,
                // list() reads the array, and the outer nullable() allows the list itself to be
                // null. For example, [null, {...}] gives a two-item list whose first item is null,
                // and JSON null gives a null list.
                0 -> list = TypenameFragmentAdapter.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // If the list key never appears, list stays null instead of failing.
        return ContactFromLeadForParagonAgentIdQuery.Contacts(
            list = list
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactFromLeadForParagonAgentIdQuery.Contacts) {
        writer.name("list")
        // Writing uses the same chain, so a null list is emitted as JSON null.
        TypenameFragmentAdapter.obj(true).nullable().list().nullable().toJson(writer, customScalarAdapters, value.list)
    }
}
