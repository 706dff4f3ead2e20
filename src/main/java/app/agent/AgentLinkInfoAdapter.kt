/*
 * Converts AgentLinkInfo to and from GraphQL JSON one field at a time. Each string field goes
 * through NullableStringAdapter, and the nested office object goes to OfficeAdapter wrapped by
 * obj() and nullable(). Both methods work only on the fields inside an object whose braces the
 * caller opens and closes. FIELD_NAMES ties each JSON name to the index that the read loop
 * switches on.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object AgentLinkInfoAdapter : Adapter<AgentLinkInfo> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentLinkInfo {
      var id: String? = null
      var firstName: String? = null
      var lastName: String? = null
      var office: AgentLinkInfo.Office? = null
      var photoUrl: String? = null

      while (true) {
        // Indices 0 to 4 follow the order of FIELD_NAMES, so selectName returning 3 means the name
        // was "office". A name seen twice overwrites the earlier value, a name never seen leaves
        // its field null, and any other result ends the loop.
        when (reader.selectName(FIELD_NAMES)) {
          0 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> firstName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> lastName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> office = OfficeAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
          4 -> photoUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AgentLinkInfo(
        id = id,
        firstName = firstName,
        lastName = lastName,
        office = office,
        photoUrl = photoUrl
      )
    }

    /**
     * Writes all five names every time, so a null field comes out as an explicit JSON null rather
     * than being left out.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: AgentLinkInfo) {
      writer.name("id")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("firstName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.firstName)
      writer.name("lastName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.lastName)
      writer.name("office")
      OfficeAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.office)
      writer.name("photoUrl")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.photoUrl)
    }

    private val FIELD_NAMES: List<String> = listOf("id", "firstName", "lastName", "office", "photoUrl")
  }
