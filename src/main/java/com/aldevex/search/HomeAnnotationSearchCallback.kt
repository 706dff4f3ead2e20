/*
 * Callback contract for an annotation search: start, load with a total count, failure, and a hook
 * that maps loaded annotations to a returned list.
 */
package com.aldevex.search

import com.aldevex.FilterCriteria

@JvmSuppressWildcards
interface HomeAnnotationSearchCallback {

    fun onStarted(filterCriteria: FilterCriteria?)

    fun onLoaded(filterCriteria: FilterCriteria, propertyList: List<HomeAnnotation>, totalProperties: Int)

    fun onFailed(filterCriteria: FilterCriteria?, exception: Exception)

    fun processAnnotations(filterCriteria: FilterCriteria, propertyList: List<HomeAnnotation>, totalAvailable: Int): List<HomeAnnotation>
}
