package com.aldevex.util

import sh.g_2
import sh.m_2

/**
 * JvmOverloads with the default yields a no-argument constructor leaving strings null.
 */
@m_2(name = "resources", strict = false)
data class StringsXml @JvmOverloads constructor(
    @field:g_2(inline = true)
    val strings: Map<String, String>? = null
)
