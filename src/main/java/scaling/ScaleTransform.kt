/*
 * Coil transformation that resizes the bitmap by a fixed factor; the factor is part of the cache
 * key, so each factor is cached separately.
 */
package scaling

import android.graphics.Bitmap
import coil.size.Size
import coil.transform.Transformation

/** Scales the loaded image by [scaleFactor]; a factor of 1 leaves it as it is. */
class ScaleTransform(private val scaleFactor: Float) : Transformation {
    override val cacheKey: String = "${ScaleTransform::class.java.name}-$scaleFactor"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        if (scaleFactor == 1f || scaleFactor <= 0f) {
            return input
        }
        // With factor 0.5, an 801x3 image becomes 401x2; max keeps each side at least 1 pixel.
        val width = Math.max(1, Math.round(input.width * scaleFactor))
        val height = Math.max(1, Math.round(input.height * scaleFactor))
        return Bitmap.createScaledBitmap(input, width, height, true)
    }
}
