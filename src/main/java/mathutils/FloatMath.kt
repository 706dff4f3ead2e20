/*
 * Delegates to Math.max, so a NaN argument gives NaN and 0.0f wins over -0.0f.
 */
package mathutils

/**
 * Float math helpers.
 */
object FloatMath {
    @JvmStatic
    fun max(a: Float, b: Float): Float = Math.max(a, b)
}
