/*
 * Pairs an optional logo URL with a fallback drawable, R.drawable.logo by default.
 */
package com.aldevex.viewmodel

import com.aldevex.R

data class Logo(private val url: String? = null, private val defaultDrawable: Int = R.drawable.logo) {
    fun getDefaultDrawable(): Int {
        return defaultDrawable
    }

    fun getUrl(): String? {
        return url
    }
}
