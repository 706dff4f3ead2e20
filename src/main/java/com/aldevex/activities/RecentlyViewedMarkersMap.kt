package com.aldevex.activities

import com.aldevex.search.AnnotationMarker

/**
 * Access-ordered LinkedHashMap that drops the least recently accessed marker once it holds more than 1000.
 */
internal class RecentlyViewedMarkersMap(initialCapacity: Int, loadFactor: Float):
    LinkedHashMap<String, AnnotationMarker>(initialCapacity, loadFactor, true) {
    /**
     * Called after each insert. Because the map is access-ordered, both reads and writes count as
     * use. Adding entry 1001 evicts the least recently used one, so the size stays at or below
     * 1000.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, AnnotationMarker>?): Boolean {
        return size > 1000
    }
}
