/*
 * Guesses whether a buffer holds text by reading a short prefix, and fails on control characters
 * other than whitespace.
 */
package encoding

import okio.Buffer
import java.io.EOFException

// Inspects up to 16 code points from the first 64 bytes
fun Buffer.isProbablyUtf8(): Boolean {
	try {
		val prefix = Buffer()
		// Copying into a separate buffer leaves the caller's bytes unread.
		this.copyTo(prefix, 0L, this.size.coerceAtMost(64L))
		for (i in 0..15) {
			if (prefix.exhausted()) {
				return true
			}
			val codePoint = prefix.readUtf8CodePoint()
			if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
				return false
			}
		}
		return true
	} catch (e: EOFException) {
		return false
	}
}
