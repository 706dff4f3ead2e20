/*
 * Configures a Json builder with CoordinateRegion's serializers module, lenient parsing and
 * ignoring of unknown keys.
 */
package com.aldevex

import com.aldevex.search.CoordinateRegion

import kotlinx.serialization.json.JsonBuilder

object FilterCriteriaFromJsonLambda :
    Function1<JsonBuilder, Unit> {
    override fun invoke(builder: JsonBuilder) {
        builder.serializersModule = CoordinateRegion.serializersModule()
        builder.isLenient = true
        builder.ignoreUnknownKeys = true
    }
}
