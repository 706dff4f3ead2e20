package app.map

import android.net.Uri
import coil.request.Options

/**
 * A [Mapper] that creates [Uri] objects from [String] objects by calling [Uri.parse].
 */
class StringUriMapper : Mapper<String, Uri> {
    /**
     * Uri.parse does not validate, so every string yields a Uri.
     */
    override fun map(data: String, options: Options): Uri = Uri.parse(data)
}
