/*
 * Resolves content, document and file Uris to filesystem paths, decodes image files upright from
 * their EXIF orientation, and resizes bitmaps to an exact target size. getPath picks a strategy by
 * Uri kind and calls getDocumentPath, getDataColumn or cacheUriAsFile; getDataColumn itself falls
 * back to cacheUriAsFile on any exception. cacheUriAsFile re-encodes the content as JPEG through
 * saveBitmap into a file from getCacheFile, inside the directory that clearCache deletes. The
 * instance helpers are private and are reached through the companion's single shared instance.
 */
package app.agent2

import android.annotation.TargetApi
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import logging.Logger
import com.aldevex.BaseApplication
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * The private constructor leaves the companion's instance as the only object, and every static
 * helper goes through it.
 */
class ImageCache private constructor() {
    /**
     * Reads outWidth and outHeight from a bounds-only decode; images within 1280 wide by 960 high
     * keep factor 1. Larger landscape images divide height by 960, and all others divide width by
     * 1280, so a 4000x3000 image gives round(3000/960) = 3.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options): Int {
        val height = options.outHeight
        val width = options.outWidth
        return if (height <= 960 && width <= 1280) {
            1
        } else if (width > height) {
            Math.round(height / 960.0f)
        } else {
            Math.round(width / 1280.0f)
        }
    }

    private fun deleteRecursively(file: File): Boolean {
        if (file.exists()) {
            // listFiles returns null for anything that is not a readable directory, and then the
            // method returns true at once.
            val dirContents = file.listFiles() ?: return true
            for (f in dirContents) {
                if (f.isDirectory) {
                    // Empties and then removes the subdirectory before the loop moves on.
                    deleteRecursively(f)
                } else {
                    val retStatus = f.delete()
                    Logger.debug("File deleted: $retStatus")
                }
            }
        }
        // This also runs when the file never existed, and File.delete then returns false.
        val status = file.delete()
        return status
    }

    /**
     * Returns the _data value from the first row of the provider query. A null uri, a null cursor
     * or an empty result gives null, while any exception, including the one thrown for a null
     * column value, falls back to copying the content into the cache.
     */
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                              selectionArgs: Array<String>?): String? {
        val projection = arrayOf("_data")
        var cursor: Cursor? = null
        try {
            cursor = if (uri != null) {
                context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            } else {
                null
            }
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"))
                        ?: throw IllegalArgumentException("Content provider data column is null")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Falls back to copying the content into the cache.
            return cacheUriAsFile(context, uri)
        } finally {
            // Runs on every path, including the early return and the fallback, so the cursor is
            // always closed.
            cursor?.close()
        }
        return null
    }

    /**
     * Handles three document providers, matched by authority. It returns null for any other
     * provider, for an external-storage id whose volume is not primary, and whenever a lookup
     * throws.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun getDocumentPath(context: Context, uri: Uri): String? {
        try {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // An id such as primary:DCIM/a.jpg splits into volume and relative path, which
                // gives the external storage directory plus /DCIM/a.jpg.
                val split = docId.split(":").toTypedArray()
                if ("primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                // The downloads id must parse as a Long; if it does not, NumberFormatException is
                // caught below and the result is null.
                val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        java.lang.Long.valueOf(id)
                )
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]
                // An unknown media type gives a null uri, which getDataColumn turns into null
                // without querying.
                val contentUri = when (type) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> null
                }
                // Selects the row whose _id is the part after the colon, so image:42 queries id 42
                // in the images table.
                return getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
            }
        } catch (e: Exception) {
            Logger.error("ImageHelper", "Error getting image path from document provider", e)
        }
        return null
    }

    /**
     * Decodes the Uri's content into a bitmap and writes it as JPEG to a cache file named with the
     * current time, then returns that file's path. A failed or null decode ends in an exception,
     * which is caught, and the result is then null.
     */
    private fun cacheUriAsFile(context: Context, uri: Uri?): String? {
        return try {
            val contentFile = getCacheFile("tempImageFile" + System.currentTimeMillis() + ".jpg")
            // BitmapFactory.decodeStream returns null for a null stream, so a null uri leads to
            // the caught failure path.
            val bm = BitmapFactory.decodeStream(
                    if (uri != null) context.contentResolver.openInputStream(uri) else null
            )
            val path = contentFile.path
            saveBitmap(path, bm)
            contentFile.path
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Subdirectory of the application cache directory; getCacheFile creates it and clearCache
     * removes it with all of its contents.
     */
    private fun getImageCacheDir(): String {
        return BaseApplication.appContext().cacheDir.toString() + "/hs-image"
    }

    /**
     * Decodes with the caller's options and then applies only the 180, 90 and 270 degree EXIF
     * rotations. Normal, mirrored or missing orientations, and a null exif, leave the bitmap as it
     * was decoded.
     */
    private fun decodeRotated(imagePath: String, exif: ExifInterface?,
                              options: BitmapFactory.Options): Bitmap {
        var rotatedImage = BitmapFactory.decodeFile(imagePath, options)
        if (exif != null) {
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            Logger.debug("EXIF Orientation: $orientation")
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_180 -> rotatedImage = rotate(rotatedImage, 180)
                ExifInterface.ORIENTATION_ROTATE_90 -> rotatedImage = rotate(rotatedImage, 90)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotatedImage = rotate(rotatedImage, 270)
            }
        }
        return rotatedImage
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isDropboxFileCache(uri: Uri): Boolean {
        return "com.dropbox.android.FileCache" == uri.authority
    }

    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * Builds a new filtered bitmap from the full source through the rotation matrix; for 90 and
     * 270 degrees, width and height swap.
     */
    private fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
    }

    /**
     * Creates the cache directory on first use and returns the File whether or not creation
     * succeeded, so a later write into it can still fail.
     */
    fun getCacheFile(fileName: String): File {
        val cacheDirStr = getImageCacheDir()
        val cacheDir = File(cacheDirStr)
        if (!cacheDir.exists()) {
            // Cache dir does not exist. Create it.
            Logger.debug("Creating new cache directory")
            try {
                // mkdir creates only the last path segment, so the parent cache directory must
                // already exist.
                val mkdirStatus = cacheDir.mkdir()
                if (mkdirStatus) {
                    Logger.debug("New directory created successfully")
                }
            } catch (se: SecurityException) {
                se.printStackTrace()
            }
        }
        val retFile = File(cacheDir, fileName)
        return retFile
    }

    fun clearCache(): Boolean {
        return deleteRecursively(File(getImageCacheDir()))
    }

    /**
     * Static entry points that callers use without creating an object; each one reaches the
     * private helpers through instance.
     */
    companion object {
        @JvmField
        val instance = ImageCache()

        /**
         * Creates or truncates the file and writes the bitmap as JPEG at quality 100. It returns
         * false when the file cannot be opened or an I/O error occurs.
         */
        @JvmStatic
        fun saveBitmap(filePath: String, bitmap: Bitmap): Boolean {
            try {
                val fos = FileOutputStream(filePath)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.close()
            } catch (fnf: FileNotFoundException) {
                Logger.error("File not found: " + fnf.message)
                return false
            } catch (ioex: IOException) {
                Logger.error("Error accessing file: " + ioex.message)
                return false
            }
            return true
        }

        /**
         * Decodes the image file and turns it upright. A missing or unreadable EXIF block leaves
         * exif null, and then no rotation is applied.
         */
        @JvmStatic
        fun decodeOriented(imagePath: String): Bitmap {
            var bm: Bitmap
            val options = BitmapFactory.Options()
            var exif: ExifInterface? = null
            try {
                exif = ExifInterface(imagePath)
            } catch (ex: IOException) {
            }
            try {
                bm = instance.decodeRotated(imagePath, exif, options)
            } catch (oom: OutOfMemoryError) {
                // Retry with a downsampled decode.
                oom.printStackTrace()
                // A bounds-only pass fills outWidth and outHeight without allocating pixels; the
                // sample size is then set from them before the second real decode. A second
                // OutOfMemoryError is not caught.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imagePath, options)
                options.inJustDecodeBounds = false
                options.inSampleSize = instance.calculateInSampleSize(options)
                bm = instance.decodeRotated(imagePath, exif, options)
            }
            // Resets the orientation tag only in the in-memory ExifInterface; saveAttributes is
            // never called, so the file on disk keeps its tag.
            if (exif != null) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        "" + ExifInterface.ORIENTATION_NORMAL)
                Logger.debug("EXIF Orientation after " +
                        "rotation: " +
                        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
            }
            return bm
        }

        /**
         * Fits img into maxWidth x maxHeight. It stretches when the fitted size is within 7.5% of
         * the target on both axes, and otherwise centres the fitted image on a white RGB_565
         * canvas. All four dimensions must be non-zero, because each is used as a divisor.
         */
        @JvmStatic
        fun resizeBitmap(img: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
            val originalWidth = img.width
            val originalHeight = img.height
            if (originalWidth == maxWidth && originalHeight == maxHeight) {
                return img
            }
            var newWidth = maxWidth
            var newHeight = maxHeight
            var hasCorrectAspectRatio = true
            // The ratios use integer division. When the target is at least as wide and has the
            // larger truncated ratio, the image is fitted to maxHeight below, so 600x400 into
            // 2000x800 becomes 1200x800.
            if (maxWidth >= originalWidth && maxWidth / maxHeight > originalWidth / originalHeight) {
                newWidth = originalWidth
                newHeight = originalHeight
                hasCorrectAspectRatio = false
            } else {
                // Fits to the target width first. For example, 600x400 into 1000x800 gives
                // 1000x666, because 1000/800 and 600/400 both truncate to 1.
                newHeight = originalHeight * maxWidth / originalWidth
                if (newHeight > maxHeight) {
                    // Fitting to width overflows the height, so the code fits to height instead.
                    hasCorrectAspectRatio = false
                }
            }
            if (!hasCorrectAspectRatio) {
                newWidth = originalWidth * maxHeight / originalHeight
                newHeight = maxHeight
            }
            // In the 1000x800 example, the height is off by 134/800, about 17%, so the image is
            // letterboxed instead of stretched.
            if (1.0 * Math.abs(newHeight - maxHeight) / maxHeight <= 0.075 && 1.0 * Math.abs(newWidth -
                            maxWidth) / maxWidth <= 0.075) {
                // Close enough to the target size: stretch directly.
                return Bitmap.createScaledBitmap(img, maxWidth, maxHeight, false)
            }
            val scaledImg = Bitmap.createScaledBitmap(img, newWidth, newHeight, false)
            val expandedImg = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.RGB_565)
            val canvas = Canvas(expandedImg)
            val from = Rect(0, 0, newWidth, newHeight)
            // Centres the scaled image; an odd leftover puts the extra pixel on the right or
            // bottom, so 1000x666 in 1000x800 starts at y = 67.
            val to = Rect((maxWidth - newWidth) / 2, (maxHeight - newHeight) / 2, newWidth +
                    (maxWidth - newWidth) / 2, newHeight +
                    (maxHeight - newHeight) / 2)
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(scaledImg, from, to, null)
            return expandedImg
        }

        /**
         * Tries strategies in order: document providers, then one fixed third-party file-cache
         * authority, then any content Uri through _data, then file Uris. Other schemes give null,
         * and copying into the cache is the fallback for documents and that authority.
         */
        @JvmStatic
        fun getPath(context: Context,
                    uri: Uri?): String? {
            if (uri == null) {
                // You can't access the file without an uri (jic)
                return null
            }
            if (DocumentsContract.isDocumentUri(context, uri)) {
                val path = instance.getDocumentPath(context, uri)
                // Unrecognised providers and non-primary volumes make getDocumentPath return null,
                // so the content is copied into the cache instead.
                return path ?: instance.cacheUriAsFile(context, uri)
            }
            if (instance.isDropboxFileCache(uri)) {
                return instance.cacheUriAsFile(context, uri)
            }
            if ("content".equals(uri.scheme, ignoreCase = true)) {
                return instance.getDataColumn(context, uri, null, null)
            }
            if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
            return null
        }
    }
}
