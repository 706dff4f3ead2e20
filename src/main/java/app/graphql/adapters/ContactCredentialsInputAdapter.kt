/*
 * Writes the variables of DetailForMatrixContactIdQuery as JSON: contactId always, then
 * matrixUsername and matrixPassword only when they are set. The adapter works in one direction
 * only, and reading throws IllegalStateException.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.DetailForMatrixContactIdQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.present

object ContactCredentialsInputAdapter : Adapter<DetailForMatrixContactIdQuery> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DetailForMatrixContactIdQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DetailForMatrixContactIdQuery) {
        writer.name("contactId")
        StringAdapter.toJson(writer, customScalarAdapters, value.contactId)
        // An absent Optional is skipped entirely, name included, while Present(null) writes the
        // name followed by a JSON null.
        if (value.matrixUsername is Optional.Present) {
            writer.name("matrixUsername")
            // present() unwraps the Optional.Present before NullableStringAdapter writes the inner
            // value, which may be null.
            NullableStringAdapter.present()
                .toJson(writer, customScalarAdapters, value.matrixUsername)
        }
        if (value.matrixPassword is Optional.Present) {
            writer.name("matrixPassword")
            NullableStringAdapter.present()
                .toJson(writer, customScalarAdapters, value.matrixPassword)
        }
    }
}
