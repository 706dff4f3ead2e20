/*
 * Converts the ParagonContacts object of ContactsForParagonAgentIdQuery to and from JSON. It has
 * two fields: a required `pageInfo` object handled by ParagonPageInfoAdapter, and an optional
 * `list` of edges handled by ParagonContactEdgeAdapter. Both directions apply the same wrapper
 * chain to each field, so the read and write formats match.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactsForParagonAgentIdQuery

/**
 * Adapter for ContactsForParagonAgentIdQuery.ParagonContacts
 *
 */
object PageInfoListAdapter : Adapter<ContactsForParagonAgentIdQuery.ParagonContacts> {
  private val RESPONSE_NAMES = listOf("pageInfo", "list")
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForParagonAgentIdQuery.ParagonContacts {
    var pageInfo: ContactsForParagonAgentIdQuery.ParagonPageInfo? = null
    var list: List<ContactsForParagonAgentIdQuery.ParagonContactEdge?>? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> {
          // pageInfo is read without `.nullable()`, so a JSON object is expected here.
          pageInfo = ParagonPageInfoAdapter.obj().fromJson(reader, customScalarAdapters)
        }
        1 -> {
          // `obj(true)` buffers each edge object so its adapter can rewind it. The chain reads an
          // optional array whose entries may each be null.
          list = ParagonContactEdgeAdapter
            .obj(true)
            .nullable()
            .list()
            .nullable()
            .fromJson(reader, customScalarAdapters)
        }
        else -> {
          break@loop
        }
      }
    }
    // `!!` throws NullPointerException when the response had no pageInfo key.
    return ContactsForParagonAgentIdQuery.ParagonContacts(
        pageInfo = pageInfo!!,
        list = list
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ContactsForParagonAgentIdQuery.ParagonContacts) {
    writer.name("pageInfo")
    ParagonPageInfoAdapter.obj().toJson(writer, customScalarAdapters, value.pageInfo)
    writer.name("list")
    ParagonContactEdgeAdapter
      .obj(true)
      .nullable()
      .list()
      .nullable()
      .toJson(writer, customScalarAdapters, value.list)
  }
}
