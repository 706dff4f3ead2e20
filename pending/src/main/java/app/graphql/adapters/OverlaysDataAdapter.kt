package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.AppConfigQuery.AppConfigConnectAppConfig
import com.aldevex.AppConfigQuery.AppConfigOverlay
import t2.f_2

/**
 * Adapter for AppConfigConnectAppConfig, holding the "overlays" list.
 */
object OverlaysDataAdapter : Adapter<AppConfigConnectAppConfig> {
    private val RESPONSE_NAMES = listOf("overlays")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AppConfigConnectAppConfig {
        var overlays: List<AppConfigOverlay.Notification?>? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // NotificationAdapter is not buffered here, unlike the fragment-based item
                // adapters in other files. Each item goes through the same wrapper chain as in
                // toJson.
                0 -> overlays = Adapters.b(
                    Adapters.a(
                        Adapters.b(
                            Adapters.obj(
                                NotificationAdapter
                            )
                        )
                    )
                ).fromJson(reader, customScalarAdapters)

                else -> break
            }
        }
        // overlays stays null if the field is absent, and that is allowed.
        return AppConfigConnectAppConfig(overlays)
    }

    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters, value: AppConfigConnectAppConfig) {
        // The nesting of wrappers must match fromJson, or written data would not read back.
        writer.m0("overlays")
        Adapters.b(
            Adapters.a(
                Adapters.b(
                    Adapters.obj(
                        NotificationAdapter
                    )
                )
            )
        ).toJson(writer, customScalarAdapters, value.overlays)
    }
}
