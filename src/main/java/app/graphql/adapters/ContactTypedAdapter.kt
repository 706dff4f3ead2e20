/*
 * Converts the contact returned by CreateContactMutation, which joins a __typename with profile
 * fields handled by UserProfileAdapter. fromJson takes two passes over one object: it scans for
 * __typename, then rewinds and lets UserProfileAdapter read the same object. toJson writes both
 * into one flat object.
 */
package app.graphql.adapters

import app.agent.UserProfileAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.CreateContactMutation

object ContactTypedAdapter : com.apollographql.apollo3.api.Adapter<CreateContactMutation.Contact> {
  /**
   * The only key scanned in the first pass. The profile fields are left to UserProfileAdapter
   * after the rewind.
   */
  val RESPONSE_NAMES: List<String> = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CreateContactMutation.Contact {
    var __typename: String? = null
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The fragment fields are read from the start of the same object
    reader.rewind()
    // The rewind needs a reader that can replay the object, such as the buffered one that
    // obj(true) produces.
    val agentContactDetail = UserProfileAdapter.fromJson(reader, customScalarAdapters)
    // A response without "__typename" throws a NullPointerException here.
    return CreateContactMutation.Contact(
          __typename = __typename!!,
          agentContactDetail = agentContactDetail
          )

  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: CreateContactMutation.Contact
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // The profile fields are written into the same object after "__typename", with no key of their
    // own.
    UserProfileAdapter.toJson(writer, customScalarAdapters, value.agentContactDetail)
  }
}
