// Stands in for the HAR writer of the library dev.jaldalix.hardyharhar (not served by any registry): writes a
// log as a HAR JSON file.
package dev.jaldalix.hardyharhar.creator

import dev.jaldalix.hardyharhar.model.HarLog
import dev.jaldalix.hardyharhar.model.HarLogRoot
import kotlinx.serialization.json.Json
import java.io.File

class DefaultHarWriter {
    private val json = Json { prettyPrint = true }

    fun writeHarToFile(log: HarLog, file: File) {
        file.writeText(json.encodeToString(HarLogRoot.serializer(), HarLogRoot(log)))
    }
}
