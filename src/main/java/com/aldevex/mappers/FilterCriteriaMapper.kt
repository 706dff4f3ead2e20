/*
 * Turns an HTTP response body into a FilterCriteria. parse reads the stream to text, builds a
 * JSONObject and passes it to parseFilterCriteria, which unwraps the "criteria" object for
 * FilterCriteriaConverter. Any read or JSON failure is logged and yields null.
 */
package com.aldevex.mappers

import com.aldevex.FilterCriteria
import com.aldevex.apis.MraApi
import com.aldevex.http.FilterCriteriaConverter
import com.aldevex.http.ResponseParser
import logging.Logger
import org.json.JSONObject
import java.io.InputStream

class FilterCriteriaMapper : ResponseParser<FilterCriteria?> {
    override fun parse(inputStream: InputStream?): FilterCriteria? {
        try {
            val jsonString = MraApi.readStreamToString(inputStream)
            Logger.d("Json: $jsonString")
            val json = JSONObject(jsonString)
            return parseFilterCriteria(json)
        } catch (ex: Exception) {
            Logger.e(ex, "Error converting JSON to SavedSearch")
        }
        return null
    }

    companion object {
        /*
    The structure for a json representation of FilterCriteria
    {
        "criteria": { ... }
    }
*/
        fun parseFilterCriteria(savedSearchObject: JSONObject): FilterCriteria? {
            // A body without a "criteria" key gives null rather than an exception, so parse
            // returns null as well.
            if (savedSearchObject.has("criteria")) {
                val criteriaObj: JSONObject = savedSearchObject.getJSONObject("criteria")
                return FilterCriteriaConverter.criteriaFromJson(criteriaObj)
            }
            return null
        }
    }
}
