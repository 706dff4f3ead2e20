/*
 * Parses a saved-search response into an ApiTypeResultList of SavedSearch. parse reads the stream,
 * takes the "saved_search_ids" array and calls parseSavedSearch for each element. parseSavedSearch
 * builds a SavedSearch from the required id and name, then fills in the optional permission flags,
 * description, notification frequency and criteria. Failures are logged, and parse still returns a
 * list holding whatever was parsed before the failure.
 */
package com.aldevex.mappers

import com.aldevex.FilterCriteria
import com.aldevex.apis.MraApi
import com.aldevex.http.FilterCriteriaConverter
import com.aldevex.http.ResponseParser
import com.aldevex.models.ApiTypeResultList
import com.aldevex.models.NotificationFrequency
import com.aldevex.models.SavedSearch
import logging.Logger
import org.json.JSONObject
import java.io.InputStream
import java.util.ArrayList

class SavedSearchMapper : ResponseParser<ApiTypeResultList<SavedSearch>?> {
    override fun parse(inputStream: InputStream): ApiTypeResultList<SavedSearch> {
        // Created outside the try so the list reaches the return even after an exception.
        val savedSearches: ArrayList<SavedSearch> = ArrayList()
        try {
            val jsonString = MraApi.readStreamToString(inputStream)
            Logger.d("Json: $jsonString")
            val json = JSONObject(jsonString)
            // The saved search objects are contained in the saved_search_ids JSON array.
            val savedSearchArray = json.getJSONArray("saved_search_ids")
            for (i in 0 until savedSearchArray.length()) {
                val result = savedSearchArray.getJSONObject(i)
                // parseSavedSearch throws for an element lacking "id" or "name", which stops the
                // loop; earlier elements stay in the list.
                val savedSearch = parseSavedSearch(result)
                savedSearches.add(savedSearch)
            }
        } catch (ex: Exception) {
            Logger.e(ex, "Error converting JSON to SavedSearch")
        }
        return ApiTypeResultList(savedSearches)
    }

    companion object {
/*
    The structure for a saved search
    {
        "id": "...",
        "name": "...",
        "can_edit": true,
        "can_edit_name": true,
        "can_delete": true,
        "criteria_description": "...",
        "notification_frequency": "DAILY",
        "criteria": { ... }
    }
*/
        fun parseSavedSearch(savedSearchObject: JSONObject): SavedSearch {
            // Create a saved search with an ID and a Name
            val id = savedSearchObject.getString("id")
            // Both keys are required; getString throws when either one is absent.
            val name = savedSearchObject.getString("name")
            val savedSearch = SavedSearch(id, name)

            // Add other values if present
            if (savedSearchObject.has("can_edit")) {
                // Each flag that is not present keeps the SavedSearch default of false; a value
                // that is not boolean throws out of parseSavedSearch.
                savedSearch.canEdit = savedSearchObject.getBoolean("can_edit")
            }
            if (savedSearchObject.has("can_edit_name")) {
                savedSearch.canEditName = savedSearchObject.getBoolean("can_edit_name")
            }
            if (savedSearchObject.has("can_delete")) {
                savedSearch.canDelete = savedSearchObject.getBoolean("can_delete")
            }

            if (savedSearchObject.has("criteria_description")) {
                savedSearch.criteriaDescription = savedSearchObject.getString("criteria_description")
            }

            // Notification Frequency is an enumerated value
            if (savedSearchObject.has("notification_frequency")) {
                val f: String = savedSearchObject.getString("notification_frequency")
                var frequency: NotificationFrequency? = null
                try {
                    // valueOf throws for any text that is not an exact constant name, such as
                    // "daily"; the exception is swallowed, so frequency stays null.
                    frequency = NotificationFrequency.valueOf(f)
                } catch (ex: Exception) {
                }
                if (frequency == null) {
                    // Couldn't find the value in the enumerated list? Let's try a string search by name
                    for (nf in NotificationFrequency.values()) {
                        // This enum does not override toString, so this compares against the same
                        // constant names that valueOf used.
                        if (nf.toString() == f) {
                            frequency = nf
                            break
                        }
                    }
                }
                // An unmatched frequency leaves notificationFrequency unchanged, so the response
                // value is dropped instead of failing the whole search.
                if (frequency != null) {
                    savedSearch.notificationFrequency = frequency
                }
            }
            if (savedSearchObject.has("criteria")) {
                val criteriaObj = savedSearchObject.getJSONObject("criteria")
                if (criteriaObj != null) {
                    // The converter result, including null, replaces the criteria field.
                    val criteria: FilterCriteria? = FilterCriteriaConverter.criteriaFromJson(criteriaObj)
                    savedSearch.criteria = criteria
                }
            }
            return savedSearch
        }

        private val TAG: String? = SavedSearchMapper::class.java.simpleName
    }
}
