package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.AppConfigQuery
import t2.f_2

/**
 * Every field is nullable, so a missing or null key simply leaves that property null.
 */
object NotificationAdapter : Adapter<AppConfigQuery.AppConfigOverlay> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            AppConfigQuery.AppConfigOverlay {
        var _body: String? = null
        var _id: String? = null
        var _seen: Boolean? = null
        var _title: String? = null
        var _target: String? = null
        while(true) {
            // Each branch index must match its name's position in FIELD_NAMES: 0 body, 1 id, 2
            // seen, 3 title, 4 target.
            when (reader.selectName(FIELD_NAMES)) {
                0 -> _body = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> _id = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> _seen = Adapters.NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
                3 -> _title = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
                4 -> _target = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return AppConfigQuery.AppConfigOverlay(
            body = _body,
            id = _id,
            seen = _seen,
            title = _title,
            target = _target
        )
    }

    /**
     * All five keys are always written, with nulls where values are missing.
     */
    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters,
            value: AppConfigQuery.AppConfigOverlay) {
        writer.m0("body")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.body)
        writer.m0("id")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.m0("seen")
        Adapters.NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.seen)
        writer.m0("title")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)
        writer.m0("target")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.target)
    }

    /**
     * The order of this list defines the selectName indices used above.
     */
    private val FIELD_NAMES = listOf("body", "id", "seen", "title", "target")
}
