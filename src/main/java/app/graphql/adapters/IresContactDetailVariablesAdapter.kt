/*
 * Serializes the variables of DetailForIresContactIdQuery. contactId is a plain string, while
 * iresUsername and iresPassword are Optional wrappers, each checked with is Optional.Present
 * before its key is written. fromJson exists only to satisfy Adapter and always throws.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.DetailForIresContactIdQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.present

/**
 * Writes the contact query's variables; parsing is not supported.
 */
object IresContactDetailVariablesAdapter : Adapter<DetailForIresContactIdQuery> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DetailForIresContactIdQuery {
        // Throws IllegalStateException for any input, so this adapter can never read a response.
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DetailForIresContactIdQuery) {
        // contactId is always written, while the two credentials are written only when present.
        writer.name("contactId")
        StringAdapter.toJson(writer, customScalarAdapters, value.contactId)
        // An Absent value is skipped entirely, so neither its name nor a null is written.
        if (value.iresUsername is Optional.Present) {
            writer.name("iresUsername")
            // present() unwraps the Present, so NullableStringAdapter writes either the string or,
            // for Present(null), a JSON null.
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.iresUsername)
        }
        if (value.iresPassword is Optional.Present) {
            writer.name("iresPassword")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.iresPassword)
        }
    }
}
