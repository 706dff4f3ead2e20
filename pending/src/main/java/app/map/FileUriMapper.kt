/*
 * Returns a File for a Uri that has no scheme or the file scheme, has an absolute path and passes
 * both k_2 checks; any other Uri maps to null.
 */
package app.map

import android.content.ContentResolver
import android.net.Uri
import coil.request.Options
import coil.util.k_2
import java.io.File

class FileUriMapper : Mapper<Uri, File> {
    override fun map(data: Uri, options: Options): File? {
        return if (data.isLocalFile()) File(data.path!!) else null
    }

    private fun Uri.isLocalFile(): Boolean {
        return !k_2.q(this) && (scheme == null || scheme == ContentResolver.SCHEME_FILE) && (path ?: "").startsWith('/') && k_2.h(this) != null
    }
}
