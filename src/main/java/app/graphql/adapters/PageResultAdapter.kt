/*
 * Converts the contacts page of a ContactsForIresAgentIdQuery response: a required pageInfo object
 * read by IresPageInfoAdapter and an optional list of ContactListItem entries read by
 * AgentInfoAdapter. Reading accepts the two keys in either order and builds Contacts once the loop
 * ends.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.ContactsForIresAgentIdQuery.ContactListItem
import com.aldevex.ContactsForIresAgentIdQuery.Contacts
import com.aldevex.ContactsForIresAgentIdQuery.PageInfo
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable

object PageResultAdapter : Adapter<Contacts> {
    private val RESPONSE_NAMES = listOf("pageInfo", "list")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Contacts {
        var pageInfo: PageInfo? = null
        var list: List<ContactListItem?>? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> pageInfo = IresPageInfoAdapter.obj().fromJson(reader, customScalarAdapters)
                // obj(true) buffers each list element, which AgentInfoAdapter needs because it
                // rewinds the reader to read the element's fields a second time.
                1 -> list = AgentInfoAdapter.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)

                else -> break
            }
        }
        // pageInfo has no nullable() wrapper and is forced with !!, so a response without it fails
        // here with a NullPointerException, while a missing list just stays null.
        return Contacts(pageInfo = pageInfo!!, list = list)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Contacts) {
        writer.name("pageInfo")
        IresPageInfoAdapter.obj()
            .toJson(writer, customScalarAdapters, value.pageInfo)
        writer.name("list")
        AgentInfoAdapter.obj(true).nullable().list().nullable().toJson(writer, customScalarAdapters, value.list)
    }
}
