/*
 * Keys a File by its path. When addLastModifiedToFileCacheKey is set, a colon and the
 * last-modified time are appended.
 */
package app.coil.keys

import coil.request.Options
import java.io.File

internal class FileKeyer(private val addLastModifiedToFileCacheKey: Boolean) : Keyer<File> {

    override fun key(data: File, options: Options): String {
        return when {
            addLastModifiedToFileCacheKey -> "${data.path}:${data.lastModified()}"
            else -> data.path
        }
    }
}
