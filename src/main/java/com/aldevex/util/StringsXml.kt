/*
 * Parses a resources XML document with Simple XML, mapping each string element's name attribute to
 * its text.
 */
package com.aldevex.util

import org.simpleframework.xml.ElementMap
import org.simpleframework.xml.Root

@Root(name = "resources", strict = false)
data class StringsXml @JvmOverloads constructor(
    @field:ElementMap(entry = "string", key = "name", attribute = true, inline = true)
    val strings: Map<String, String>? = null
)
