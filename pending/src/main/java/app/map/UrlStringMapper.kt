package app.map

import coil.request.Options
import okhttp3.s_2

/**
 * A [Mapper] that converts [s_2] objects to [String] objects by simply calling [toString].
 */
class UrlStringMapper : Mapper<s_2, String> {
    /**
     * Never returns null, so every s_2 value is mapped.
     */
    override fun map(data: s_2, options: Options) = data.toString()
}
