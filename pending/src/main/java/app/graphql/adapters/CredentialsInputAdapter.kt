package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.UpdateContactForIresMutation
import app.graphql.input.ContactUpdateInputAdapter
import t2.f_2

object CredentialsInputAdapter : Adapter<UpdateContactForIresMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            UpdateContactForIresMutation = error("Input type used in output position")
    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters,
            value: UpdateContactForIresMutation) {
        // Unlike the optional-field adapters, all three variables are always written and none may
        // be null.
        writer.m0("input")
        // The nested input object is written by ContactUpdateInputAdapter.
        Adapters.obj(ContactUpdateInputAdapter).toJson(writer, customScalarAdapters, value.input)
        writer.m0("iresUsername")
        Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.iresUsername)
        writer.m0("iresPassword")
        Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.iresPassword)
    }
}
