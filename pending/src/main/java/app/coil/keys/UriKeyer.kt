/*
 * Keys a Uri by its string; android.resource URIs also get a dash plus k_2.k of the context's
 * current resources configuration.
 */
package app.coil.keys

import android.content.ContentResolver
import android.net.Uri
import coil.request.Options
import coil.util.k_2

internal class UriKeyer : Keyer<Uri> {

    override fun key(data: Uri, options: Options) = when (data.scheme) {
        ContentResolver.SCHEME_ANDROID_RESOURCE -> {
            data.toString() + "-" + k_2.k(options.context.resources.configuration)
        }
        else -> data.toString()
    }
}
