package com.aldevex.db.network

import logging.Logger
import okhttp3.Request

/**
 * Keeps only printable ASCII, because OkHttp rejects other header characters. A null value adds
 * no header.
 */
fun Request.Builder.addSanitizedHeader(key:String, value:String?): Request.Builder {
    Logger.debug("Header: $key")
    return if(value != null) addHeader(key, value.replace(Regex("[^\\u0020-\\u007e]"),"")) else this
}
