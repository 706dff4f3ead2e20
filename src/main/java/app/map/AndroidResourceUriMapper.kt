/*
 * Rewrites an android.resource Uri of the form package/type/name into one that uses the numeric
 * resource id, looked up in that package's own resources. Uris of any other shape map to null, and
 * a name that does not resolve throws.
 */
package app.map

import android.content.ContentResolver
import android.net.Uri
import coil.request.Options

class AndroidResourceUriMapper : Mapper<Uri, Uri> {
    override fun map(data: Uri, options: Options): Uri? {
        if (!data.isAndroidResourceUri()) return null

        val authority = data.authority.orEmpty()
        val resources = options.context.packageManager.getResourcesForApplication(authority)
        // Takes the two path segments that isAndroidResourceUri requires, so drawable/icon gives
        // type drawable and name icon.
        val (type, name) = data.pathSegments
        val resId = resources.getIdentifier(name, type, authority)
        // getIdentifier returns 0 when the package has no resource with that type and name.
        if (resId == 0) error("Invalid android.resource URI: $data")

        return Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$authority/$resId")
    }

    private fun Uri.isAndroidResourceUri(): Boolean {
        return scheme == ContentResolver.SCHEME_ANDROID_RESOURCE &&
                !authority.isNullOrBlank() &&
                pathSegments.size == 2 // Expect the path to be formatted: type/name
    }
}
