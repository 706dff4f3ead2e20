/*
 * Data-class equality compares mlsNumber, price and propertyStatus, so a remembered marker equals
 * a new one only when all three match.
 */
package com.aldevex.search

/**
 * What the map remembers of a listing whose marker was shown (stored as JSON with the recently
 * viewed markers): a marker is current while the listing's status and price are the same.
 */
data class AnnotationMarker(
    val mlsNumber: String?,
    val price: Int,
    val propertyStatus: String?
) {
    constructor(annotation: HomeAnnotation) : this(annotation.mls, annotation.price, annotation.propertyStatus)
}
