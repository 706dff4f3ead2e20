/*
 * Turns an integer resource id into an android.resource Uri under the app's own package, but only
 * when the id names an entry in the app's resources. Unknown ids map to null.
 */
package app.map

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import coil.request.Options

class ResourceIdMapper : Mapper<Int, Uri> {
    override fun map(data: Int, options: Options) = data.resourceIdToUri(options)

    private fun Int.resourceIdToUri(options: Options): Uri? {
        val context = options.context
        if (!hasResourceEntry(context)) return null
        return Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$this")
    }

    private fun Int.hasResourceEntry(context: Context): Boolean {
        return try {
            // Unknown ids make getResourceEntryName throw NotFoundException, which is treated as
            // having no entry.
            context.resources.getResourceEntryName(this) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
    }
}
