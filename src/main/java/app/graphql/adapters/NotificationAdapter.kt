/*
 * Reads and writes the overlay entry of the app configuration query, which has five optional
 * fields: body, id, seen, title and target. fromJson walks the object's keys and routes each one
 * to the string or boolean adapter by its index in FIELD_NAMES, while toJson writes the same keys
 * back in list order.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.AppConfigQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter

object NotificationAdapter : Adapter<AppConfigQuery.Overlay> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            AppConfigQuery.Overlay {
        var _body: String? = null
        var _id: String? = null
        var _seen: Boolean? = null
        var _title: String? = null
        var _target: String? = null
        while(true) {
            // For example, the key "seen" gives index 2 and is read as a Boolean; a key that is
            // absent or holds JSON null leaves its field null.
            when (reader.selectName(FIELD_NAMES)) {
                0 -> _body = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> _id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> _seen = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
                3 -> _title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                4 -> _target = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return AppConfigQuery.Overlay(
            body = _body,
            id = _id,
            seen = _seen,
            title = _title,
            target = _target
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            value: AppConfigQuery.Overlay) {
        // All five keys are written every time, nulls included.
        writer.name("body")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.body)
        writer.name("id")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("seen")
        NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.seen)
        writer.name("title")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)
        writer.name("target")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.target)
    }

    /**
     * The when branches depend on this order, so any change or reordering here must be matched
     * there.
     */
    private val FIELD_NAMES = listOf("body", "id", "seen", "title", "target")
}
