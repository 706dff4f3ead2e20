/*
 * Runs a debug-only runtime configuration driven by the shared-preference flag
 * "debug_enable_runtime_config". Once observeDebugToggle has been called, turning the flag on
 * downloads a brand XML into app storage, hands it to the brand's search config and then resets
 * filters. Turning the flag off deletes that file and resets filters only if something was
 * deleted. While the flag is on, remote string overrides are fetched, and getString and
 * getStringLiveData prefer them by resource entry name over bundled strings.
 */
package com.aldevex.util

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.brand.BrandConfig as Brand
import com.aldevex.BaseApplication
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.BaseHttpService
import com.aldevex.http.exceptions.NotFoundException
import java.io.File
import java.io.IOException
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.error
import logging.info
import logging.logError
import logging.logException
import logging.warn
import prefs.booleanLiveData

object RuntimeConfigUtil {
    /**
     * Built once when the object is first used, from the brand short code; for a short code "xy"
     * it yields "/index.php/intranet/requirements/resource/xy/android/".
     */
    private val BRAND_RESOURCE_PATH = "/index.php/intranet/requirements/resource/" +
            Brand.getInstance().getString("mraCustomerShortCode") +
            '/' +
            "android" +
            '/'

    /**
     * The builder only runs while this LiveData has an active observer, so value stays null until
     * something observes it, for example through getStringLiveData. Each change of the flag starts
     * a new fetch through switchMap.
     */
    private val strings: LiveData<Map<String, String>?> = liveData {
        withContext(Dispatchers.IO) {
            emitSource(
                BaseApplication.sharedPrefsValue
                    .booleanLiveData("debug_enable_runtime_config", false)
                    .switchMap { enabled ->
                        // LiveData calls this block on the main thread; the fetch runs on IO.
                        liveData(Dispatchers.IO) {
                            emit(when {
                                // A failed fetch or a response without strings emits null, which
                                // makes every lookup fall back to bundled resources.
                                enabled -> fetchRemoteStrings()?.strings
                                else -> null
                            })
                        }
                    }
            )
        }
    }

    @SuppressLint("CheckResult")
    fun observeDebugToggle() {
        // The observer is never removed, so this should be called once. Each call adds another
        // observer, and each observer starts its own download or delete on every change.
        BaseApplication.sharedPrefsValue
            .booleanLiveData("debug_enable_runtime_config", false)
            .observeForever { value ->
                onDebugToggle(value)
            }
    }

    private fun onDebugToggle(enabled: Boolean) {
        when {
            enabled -> enableRuntimeConfig()
            else -> disableRuntimeConfig()
        }
    }

    private fun disableRuntimeConfig() {
        GlobalScope.launch(Dispatchers.IO) {
            // if we delete a file, then need to reset filters
            val didDeleteFile = deleteRuntimeFile()
            // Filters are reset only when a runtime file existed, so turning the flag off with
            // nothing downloaded changes nothing.
            if (didDeleteFile) {
                withContext(Dispatchers.Main) {
                    BaseApplication.app.resetFilters()
                }
            }
        }
    }

    private fun enableRuntimeConfig() {
        // Filters are reset after loading even when the download failed, because loadRuntimeConfig
        // does not report failure.
        GlobalScope.launch(Dispatchers.IO) {
            loadRuntimeConfig()
            withContext(Dispatchers.Main) {
                BaseApplication.app.resetFilters()
            }
        }
    }

    private suspend fun loadRuntimeConfig() {
        val brandFileName = withContext(Dispatchers.IO) {
            downloadRuntimeFile("brand")
        }

        // After a failed download brandFileName is the plain "brand", so the search config is
        // loaded under that name instead of the runtime file.
        Brand.getInstance().loadSearchConfig(
            BaseApplication.app.applicationContext,
            BaseApplication.appResources,
            brandFileName
        )
    }

    @Throws(AldeVexException::class, IOException::class)
    private fun downloadRuntimeFile(fileName: String): String {
        val url = BaseApplication.baseApiUrl + BRAND_RESOURCE_PATH + fileName
        val headers = HashMap<String, String>()
        val service = BaseHttpService.createWithHeaders(headers)
        // For "brand" this gives "brand-runtime", stored as "brand-runtime.xml". The name is
        // returned without the extension.
        val localFileName = "$fileName-runtime"

        // Opening the output truncates any earlier "-runtime" file before the download starts, so
        // a failed download leaves it empty or partial rather than stale; its name is then not returned.
        val output = BaseApplication.app.applicationContext.openFileOutput("$localFileName.xml", Context.MODE_PRIVATE)
        try {
            val input = service.executeRequest(url)
            if (input != null) {
                var totalBytes = 0
                val buffer = ByteArray(1024)
                var bytesRead = input.read(buffer)
                // read returns -1 at end of stream, so the loop ends there. A read of 0 bytes also
                // ends it.
                while (bytesRead > 0) {
                    output.write(buffer, 0, bytesRead)
                    totalBytes += bytesRead
                    bytesRead = input.read(buffer)
                }
                info("Finished downloading $fileName which was $totalBytes bytes")
                return localFileName
            }
            warn("Downloaded file $fileName.xml null")
        } catch (ex: IOException) {
            ex.logError("Error writing brand file $fileName.xml")
            // Only these two exception types are caught. Any other exception propagates to the
            // caller, and the finally block still closes the output.
            return fileName
        } catch (ex: NotFoundException) {
            ex.logError("Error finding brand file")
            return fileName
        } finally {
            output.close()
        }
        // Reached when executeRequest returned null. As after a failed download, the bare fileName is
        // returned rather than the "-runtime" name, so the search config is loaded under the plain name.
        return fileName
    }

    /**
     * The default "brand" matches the name downloadRuntimeFile writes. The result is true whenever
     * the file existed, whatever deleteFile returns. Any exception is logged and yields false.
     */
    internal fun deleteRuntimeFile(fileName: String = "brand"): Boolean {
        val localFileName = "$fileName-runtime.xml"
        try {
            val fileStreamPath = File(BaseApplication.app.applicationContext.filesDir, localFileName)
            if (fileStreamPath.exists()) {
                BaseApplication.app.applicationContext.deleteFile(localFileName)
                return true
            }
        } catch (ex: Exception) {
            ex.logException()
        }

        return false
    }

    // Runtime override for a string resource, falling back to the bundled value
    fun getString(id: Int): String {
        // Overrides are keyed by entry name, so a resource named "app_title" is looked up under
        // "app_title".
        val key = BaseApplication.appResources.getResourceEntryName(id)
        strings.value?.let { runtimeStrings ->
            runtimeStrings[key]?.let { return it }
        }
        return BaseApplication.appResources.getString(id)
    }

    /**
     * Each call returns a new mapped LiveData. It emits the bundled string until overrides arrive,
     * and again if the flag is turned off.
     */
    fun getStringLiveData(id: Int): LiveData<String> {
        val key = BaseApplication.appResources.getResourceEntryName(id)
        return strings.map { runtimeStrings ->
            runtimeStrings?.get(key) ?: BaseApplication.appResources.getString(id)
        }
    }

    private fun fetchRemoteStrings(): StringsXml? {
        try {
            val shortCode = Brand.getInstance().getString("mraCustomerShortCode")
            // execute blocks the calling thread, so this must run off the main thread, as the IO
            // liveData in strings does. Any exception or a null body yields null.
            return BaseApplication.app.networkService.api.getAndroidStrings(shortCode).execute().body()
        } catch (ex: Exception) {
            ex.error()
            return null
        }
    }
}
