package com.aldevex.util

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * JvmOverloads with the default yields a no-argument constructor leaving strings null.
 */
@Root(name = "resources", strict = false)
data class StringsXml @JvmOverloads constructor(
    @field:ElementList(inline = true)
    val strings: Map<String, String>? = null
)
