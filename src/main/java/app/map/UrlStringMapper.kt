package app.map

import coil.request.Options
import okhttp3.HttpUrl

/**
 * A [Mapper] that converts [HttpUrl] objects to [String] objects by simply calling [toString].
 */
class UrlStringMapper : Mapper<HttpUrl, String> {
    /**
     * Never returns null, so every HttpUrl value is mapped.
     */
    override fun map(data: HttpUrl, options: Options) = data.toString()
}
