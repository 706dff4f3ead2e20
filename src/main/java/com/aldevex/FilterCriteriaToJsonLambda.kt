/*
 * Applies the same three settings to a Json builder: CoordinateRegion's serializers module,
 * lenient mode and unknown keys ignored.
 */
package com.aldevex

import com.aldevex.search.CoordinateRegion

import kotlinx.serialization.json.JsonBuilder

object FilterCriteriaToJsonLambda : Function1<JsonBuilder, Unit> {
    override fun invoke(builder: JsonBuilder) {
        builder.serializersModule = CoordinateRegion.serializersModule()
        builder.isLenient = true
        builder.ignoreUnknownKeys = true
    }

}
