package density

/**
 * Rounding of computed measures to whole units, as a dp value is rounded to whole pixels.
 */
object DensityUtils {
    /** The value rounded half up to a whole number. */
    @JvmStatic
    fun toPixels(value: Double): Int = Math.round(value).toInt()
}
