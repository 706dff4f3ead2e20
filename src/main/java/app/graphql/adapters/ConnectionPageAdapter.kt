/*
 * Converts one page of an agent's contacts, made of pagination info and a list of contact items,
 * between JSON and Contacts. ContactsConnectionAdapter calls it for the contacts field, and
 * PageInfoAdapter and LinkedAgentAdapter handle the nested objects.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactsForAgentIdQuery.ContactListItem
import com.aldevex.ContactsForAgentIdQuery.Contacts
import com.aldevex.ContactsForAgentIdQuery.PageInfo

object ConnectionPageAdapter : Adapter<Contacts> {
  private val RESPONSE_NAMES: List<String> = listOf("pageInfo", "list")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Contacts {
    var pageInfo: PageInfo? = null
    var list: List<ContactListItem?>? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // pageInfo is not wrapped in nullable(), so it is read as a required object.
        0 -> pageInfo = PageInfoAdapter.obj().fromJson(reader, customScalarAdapters)
        // Each contact item is buffered with obj(true) so its adapter can read it more than once.
        // Both the items and the list itself may be null.
        1 -> list =
            LinkedAgentAdapter.obj(true).nullable().list().nullable().fromJson(reader,
            customScalarAdapters)
        else -> break@loop
      }
    }
    return Contacts(
      pageInfo = pageInfo!!,
      list = list
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: Contacts,
  ) {
    writer.name("pageInfo")
    PageInfoAdapter.obj().toJson(writer, customScalarAdapters, value.pageInfo)
    writer.name("list")
    LinkedAgentAdapter.obj(true).nullable().list().nullable().toJson(writer, customScalarAdapters,
        value.list)
  }
}
