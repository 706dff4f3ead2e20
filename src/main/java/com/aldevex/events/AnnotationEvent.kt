/*
 * Describes a home-screen annotation event by its type, optionally carrying a position, an
 * annotation or filter criteria.
 */
package com.aldevex.events

import com.aldevex.FilterCriteria
import com.aldevex.search.HomeAnnotation

data class AnnotationEvent(
    val position: Int = 0,
    val type: Type,
    val annotation: HomeAnnotation? = null,
    val searchCriteria: FilterCriteria? = null
) {
    /**
     * Search-criteria events get position 0 and no annotation.
     */
    constructor(type: Type, searchCriteria: FilterCriteria?) : this(0, type, searchCriteria = searchCriteria)
    /**
     * Annotation events default to position -1, not 0 as in the primary constructor.
     */
    @JvmOverloads
    constructor(
        type: Type,
        annotation: HomeAnnotation?,
        position: Int = -1
    ) : this(position, type, annotation)

    enum class Type {
        DeepLink, SavedSearch, MortgageCalculator, UpdateMarker, Selected, SelectedFavorite
    }
}
