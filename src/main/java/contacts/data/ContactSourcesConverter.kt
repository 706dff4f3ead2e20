/*
 * A pair of Room converters that turn a list of contact sources into a JSON array string and back.
 */
package contacts.data

import androidx.room.TypeConverter
import app.agent.AgentContact
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stores a contact's sources in one column as a JSON array of their source types.
 */
class ContactSourcesConverter {
    @TypeConverter
    fun fromSources(sources: List<AgentContact.Source?>?): String? {
        sources ?: return null
        val array = JSONArray()
        // Only sourceType is kept. A null source becomes JSON null, so [Source("x"), null] is
        // stored as ["x",null] and read back with the null in place.
        sources.forEach { array.put(it?.sourceType ?: JSONObject.NULL) }
        return array.toString()
    }

    @TypeConverter
    fun toSources(value: String?): List<AgentContact.Source?>? {
        value ?: return null
        // The JSONArray constructor throws JSONException when the column does not hold a JSON
        // array.
        val array = JSONArray(value)
        return (0 until array.length()).map { i ->
            if (array.isNull(i)) null else AgentContact.Source(array.getString(i))
        }
    }
}
