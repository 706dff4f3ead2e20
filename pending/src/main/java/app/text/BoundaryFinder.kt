/*
 * Finds the nearest boundary before or after an offset with one iterator that spans the whole
 * text, and returns the offset itself when no boundary exists.
 */
package app.text

import java.text.BreakIterator
import java.util.Locale

class BoundaryFinder(locale: Locale, text: CharSequence) {
    /**
     * Covers the full text, from 0 to text.length, so every offset is checked against the same
     * iterator.
     */
    private val iterator: BoundaryIterator = BoundaryIterator(
        text, start = 0, end = text.length, locale = locale
    )

    fun precedingOffset(offset: Int): Int {
        val withinNextWord = iterator.boundaryAtOrBefore(offset)
        // If the position found at or before the offset is itself a boundary, precedingBoundary is
        // used; otherwise previousBoundary is.
        val result = if (iterator.isBoundary(withinNextWord)) {
            iterator.precedingBoundary(offset)
        } else {
            iterator.previousBoundary(offset)
        }
        // Without a boundary the offset itself is returned.
        return if (result != BreakIterator.DONE) {
            result
        } else {
            offset
        }
    }

    fun followingOffset(offset: Int): Int {
        val withinNextWord = iterator.boundaryAtOrAfter(offset)
        // Mirrors precedingOffset: the position found at or after the offset decides between
        // followingBoundary and nextBoundary.
        val result = if (iterator.isFollowingBoundary(withinNextWord)) {
            iterator.followingBoundary(offset)
        } else {
            iterator.nextBoundary(offset)
        }
        // Without a boundary the offset itself is returned.
        return if (result != BreakIterator.DONE) {
            result
        } else {
            offset
        }
    }
}
