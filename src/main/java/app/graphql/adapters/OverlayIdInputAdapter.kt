/*
 * Writes the single overlayId variable of SetOverlaySeenMutation as a JSON string into an object
 * the caller has opened; reading is rejected.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.SetOverlaySeenMutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter

object OverlayIdInputAdapter : Adapter<SetOverlaySeenMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SetOverlaySeenMutation {
        // Variables are never parsed from a response, so reading fails with IllegalStateException.
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SetOverlaySeenMutation) {
        writer.name("overlayId")
        StringAdapter.toJson(writer, customScalarAdapters, value.overlayId)
    }
}
