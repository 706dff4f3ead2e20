/*
 * Converts AppConfigQuery.Account to and from JSON. Its only field, connectAppConfig, is a
 * nullable nested object whose contents OverlaysDataAdapter reads and writes.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.AppConfigQuery

object ConnectAppConfigDataAdapter : Adapter<AppConfigQuery.Account> {
    private val FIELD_NAMES: kotlin.collections.List<String> = listOf("connectAppConfig")
    /**
     * Loops over keys until selectName gives an index other than 0. A missing or null
     * connectAppConfig leaves the field null, and a repeated key keeps the last value read.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AppConfigQuery.Account {
        var connectAppConfig: AppConfigQuery.ConnectAppConfig? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> connectAppConfig = OverlaysDataAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return AppConfigQuery.Account(
            connectAppConfig = connectAppConfig
        )
    }

    /**
     * The key is written even when the value is null, which produces connectAppConfig: null.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AppConfigQuery.Account) {
        writer.name("connectAppConfig")
        OverlaysDataAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.connectAppConfig)
    }
}
