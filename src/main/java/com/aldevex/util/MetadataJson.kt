package com.aldevex.util

import com.google.gson.Gson
import org.json.JSONObject

/** Extension to add a function to map to convert it to a string. */
fun Map<String, Any>.toJsonString(): String {
    return JSONObject(this).toString()
}
/** Extension to add a function to convert a string to a map of string keys and *any* values. */
fun String.parseJsonMap(): Map<String, Any> {
    // Gson reads numbers as Double; a null result becomes an empty map.
    return Gson().fromJson(this, Map::class.java) as? Map<String, Any> ?: emptyMap()
}
