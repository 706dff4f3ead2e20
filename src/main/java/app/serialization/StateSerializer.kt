/*
 * Rewrites a single-key JSON object so its key becomes a type field of the inner object, then lets
 * State.serializer() decode the result. Other elements pass through unchanged.
 */
package app.serialization

import com.appmattus.certificatetransparency.internal.loglist.model.v2.State
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

class StateSerializer : JsonTransformingSerializer<State>(State.serializer()) {
    override fun transformDeserialize(element: JsonElement): JsonElement {
        if (element is JsonObject) {
            // Only the first key counts, so {"k":{"a":1}} becomes {"a":1,"type":"k"}.
            val key = element.keys.first()
            val inner = element[key] as JsonObject
            return JsonObject(inner + ("type" to JsonPrimitive(key)))
        }
        return element
    }
}
