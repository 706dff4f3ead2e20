package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.SetOverlaySeenMutation
import t2.f_2

/**
 * Writes the single overlayId variable; parsing is not supported.
 */
object OverlayIdInputAdapter : Adapter<SetOverlaySeenMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SetOverlaySeenMutation {
        // Always throws, because mutation variables are only serialized.
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters, value: SetOverlaySeenMutation) {
        writer.m0("overlayId")
        Adapters.a.toJson(writer, customScalarAdapters, value.overlayId)
    }
}
